/*
 * Bridges a Red5 application to a videochat module: configuration setters fill a shared config
 * object, appStart builds the module from it and turns on logging, and each public capitalised
 * method is a client-callable handler. Every handler follows the same path. It logs the call,
 * finds the user bound to the calling connection through the Red5 thread-local connection and its
 * client id, checks login and admin rights, then passes a map of named values to the module.
 * Client connect and leave events register and remove users in the module. The module field is
 * only set once appStart runs.
 */
package velvabex.red5.videochat;

import velvabex.red5.utils.FCParams;
import velvabex.red5.utils.FCXml;
import velvabex.red5.videochat.user.FCR5VideochatUser;
import velvabex.v51.common.utils.FCFile;
import velvabex.v51.common.utils.FCLog;
import velvabex.v51.videochat.FCSendType;
import velvabex.v51.videochat.FCVideochatConfig;
import velvabex.v51.videochat.FCVideochatModule;

import java.util.LinkedHashMap;

import org.red5.io.utils.ObjectMap;
import org.red5.server.adapter.ApplicationAdapter;
import org.red5.server.api.IClient;
import org.red5.server.api.IConnection;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.Red5;
import org.red5.server.api.service.IServiceCapableConnection;

// --- VideochatApplication ---
// Superclass for application classes to effectively use videochat module.
//
// params:
//   <param name="FCWriteLog"                    value="1/0"/>
//   <param name="FCLogFile"                     value="log.txt"/>
//
//   <param name="DirectorySettings"             value="/opt/velvabex/ov/settings/"/>
//
//   <param name="FCPluginPremoderation"         value="1/0"/>
//   <param name="FCPluginVoteToKick"            value="1/0"/>
//   <param name="FCPluginHistoryToDb"           value="1/0"/>
//   <param name="FCPluginHistoryToDbHttpHandler" value="http://host.example/online/video/plugin_history.php"/>
//   <param name="FCPluginUsersToDb"             value="1/0"/>
//   <param name="FCPluginUsersToDbHttpHandler"  value="http://host.example/online/video/plugin_user.php"/>
//   <param name="FCPluginRoomsListUpdater"      value="1/0"/>
//   <param name="FCPluginRoomsListUpdaterHttpHandler" value="http://host.example/online/video/plugin_rooms.php"/>

public class VideochatApplication extends ApplicationAdapter 
{
  /**
   * Built in the constructor and filled by the bean setters before the module exists; appStart
   * hands this same object to the module, and subclasses reach it through getVideochatConfig.
   */
  private FCVideochatConfig config;
  /**
   * Null until appStart runs. appConnect uses it directly, while the user lookups swallow the
   * failure and yield null.
   */
  private FCVideochatModule videochat;

  public VideochatApplication()
  {
    config = new FCVideochatConfig();
  }





  // red5 bean properties
  public void setFcLogFile(String logFile)
  {
    // The value is stored twice. Writing the static FCLog field right away lets log writes made
    // before appStart use this file, and appStart later copies the config value back into the same
    // static.
    config.setLogFile(logFile);
    FCLog.fcLogFile = logFile;
  }

  /**
   * Only turns logging on, and only when the value is "1" or "true" in any letter case. With "0",
   * "no" or null the flag keeps its default. The plugin flag setters below follow the same rule.
   */
  public void setFcWriteLog(String writeLog)
  {
    if (writeLog!=null)
      if (writeLog.equalsIgnoreCase("1") || writeLog.equalsIgnoreCase("true"))
        config.setWriteLog(true);
  }




  /**
   * The users-lists directory is derived from the settings directory, so it must be computed after
   * the settings value is stored; setting the settings directory again rewrites both. With
   * "/opt/velvabex/ov/settings/" the users lists go under that directory, as the
   * directoryWithSeparator form of "userslists".
   */
  public void setFcDirectorySettings(String value)
  {
    config.setDirectorySettings(FCFile.directoryWithSeparator(value));
    config.setDirectoryUsersLists(
            config.getDirectorySettings() + FCFile.directoryWithSeparator("userslists"));
  }




  public void setFcPluginPremoderation(String value)
  {
    if (value != null)
    {
      // A case-insensitive match, so "TRUE" and "1" enable the plugin; a value such as "yes"
      // leaves it untouched.
      if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"))
        config.setPluginPremoderation(true);
    }
  }




  public void setFcPluginVoteToKick(String value)
  {
    if (value != null)
    {
      if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"))
        config.setPluginVoteToKick(true);
    }
  }




  public void setFcPluginHistoryToDb(String value)
  {
    if (value != null)
      if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"))
        config.setPluginHistoryToDb(true);
  }

  /**
   * Stored as given, with no null check and no check of the matching plugin flag. The handler only
   * matters if setFcPluginHistoryToDb enabled the plugin.
   */
  public void setFcPluginHistoryToDbHttpHandler(String value)
  {
    config.setHistoryToDbHttpHandler(value);
  }

  public void setFcPluginUsersToDb(String value)
  {
    if (value != null)
      if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"))
        config.setPluginUsersToDb(true);
  }

  /**
   * Stored without validation, like the other handler URLs; a null value is passed straight into
   * the config.
   */
  public void setFcPluginUsersToDbHttpHandler(String value)
  {
    config.setUsersToDbHttpHandler(value);
  }




  public void setFcPluginRoomsListUpdater(String value)
  {
    if (value != null)
      if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true"))
        config.setPluginRoomsListUpdater(true);
  }

  /**
   * Stored as given. Whether it is used depends on the flag set by setFcPluginRoomsListUpdater.
   */
  public void setFcPluginRoomsListUpdaterHttpHandler(String value)
  {
    config.setRoomsListUpdaterHttpHandler(value);
  }




  /**
   * Gives subclasses the module built in appStart; before appStart it returns null.
   */
  protected FCVideochatModule getVideochatModule()
  {
    return videochat;
  }

  /**
   * Returns the live config object, not a copy, so changes made through it are seen by anything
   * holding the same reference.
   */
  protected FCVideochatConfig getVideochatConfig()
  {
    return config;
  }




  @Override
  public boolean appStart(IScope app)
  {
    // The superclass start runs first. The module is then created from the config the setters have
    // filled by this point.
    super.appStart(app);
    videochat = new FCVideochatModule(config);

    // FCLog's fields are static, so this affects logging across the whole process, not just this
    // application instance. Values set through setFcLogFile are copied back here from config.
    FCLog.fcWriteLog = config.getWriteLog();
    FCLog.fcLogFile = config.getLogFile();

    // The start banner goes both to standard output and to the log file. The log line starts with
    // "\r\n" to separate it from earlier entries.
    System.out.print("\n--- velvabex videochat start (" + videochat.getVersion() + ")\n");
    FCLog.write("\r\nvelvabex videochat start (" + videochat.getVersion() + ")");

    // init is called only after the logging statics are set, so anything the module logs during
    // init goes to the configured file.
    videochat.init();
    // Always reports success, whatever init did, as long as it did not throw.
    return true;
  }




  @Override
  public boolean appConnect(IConnection conn, Object[] params)
  {
    // get bandwidth for client connection
    measureBandwidth(conn);

    // Wraps the thread-local current connection rather than the conn argument. During appConnect
    // both refer to the calling client, and the module later finds this user again by that
    // client's id.
    FCR5VideochatUser newUser = new FCR5VideochatUser(getCurrentConnection(), videochat);
    videochat.appConnect(newUser);

    // Logs the client id and connection first, then the raw connect parameters rendered by
    // FCParams.toString.
    FCLog.write("Client connected " + conn.getClient().getId() + " conn " + conn);
    FCLog.write("Params:" + FCParams.toString(params));

    // The superclass result decides whether Red5 accepts the connection; by this point the user
    // has already been passed to the module.
    return super.appConnect(conn, params);
  }




  @Override
  public void appDisconnect(IConnection conn)
  {
    super.appDisconnect(conn);
  }




  @Override
  public void appLeave(IClient client, IScope app)
  {
    // log the user out first, in case the client never sent Logout
    Logout(new Object[] {});
    // After Logout the user is looked up again by client id. A user that never logged in still
    // gets here, because getCurrentUser does not require login.
    FCR5VideochatUser user = getCurrentUser();
    // The null check skips the module call when no user matches this connection, for example if
    // registration in appConnect did not happen.
    if (user != null)
      videochat.appLeave(user);

    // The superclass leave runs last, so the module sees the user while Red5 still treats the
    // client as part of the scope.
    super.appLeave(client, app);
  }




  /**
   * Reads the connection Red5 binds to the current thread. The cast assumes the connection
   * supports service calls, and a failed cast is caught by the callers below.
   */
  private IServiceCapableConnection getCurrentConnection()
  {
    return (IServiceCapableConnection) Red5.getConnectionLocal();
  }




  /**
   * Returns the user for the calling connection whether or not it has logged in. Handlers that
   * should work before login use this, for example Login, AdminLogin, GetRoomsList and the
   * settings and list queries.
   */
  public FCR5VideochatUser getCurrentUser()
  {
    FCR5VideochatUser user = null;
    try
    {
      // The Red5 client id is the key the module uses to map connections to users.
      String serverId = getCurrentConnection().getClient().getId();
      user = (FCR5VideochatUser) videochat.getUserByServerId(serverId);
    }
    catch (Exception e)
    {
      // Any exception, such as no connection on this thread, a failed cast or a module not yet
      // built, turns into null. Every handler treats that as "ignore the call".
      user = null;
    }

    return user;
  }




  /**
   * Same lookup as getCurrentUser, but a user whose isLoggedIn field is false is also reported as
   * null. Most handlers use this to refuse calls before login.
   */
  public FCR5VideochatUser getCurrentUserLoggedIn()
  {
    FCR5VideochatUser user = null;
    try
    {
      String id = getCurrentConnection().getClient().getId();
      user = (FCR5VideochatUser) videochat.getUserByServerId(id);
      // Found but not logged in gives null. For example, a client that connected and called
      // JoinToRoom before Login is silently ignored.
      if (user != null)
        if (!user.isLoggedIn)
          user = null;
    }
    catch (Exception e)
    {
      user = null;
    }
    return user;
  }




  public void FindDisconnectedClients()
  {
  }




  /**
   * Keep-alive call. It needs only a connected user, not a logged-in one, and passes null as the
   * second argument to the module.
   */
  public void Alive(Object[] params)
  {
    FCLog.write("Alive:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUser();
    if (user==null)
      return;

    videochat.alive(user, null);
  }




  public void Login(Object[] params)
  {
    // parameters are not logged, they may carry credentials
    FCLog.write("Login:");

    // The credentials map must be the first argument. A missing or empty map ends the call before
    // any user lookup.
    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map==null || map.isEmpty())
      return;

    FCR5VideochatUser user = this.getCurrentUser();
    if (user==null)
      return;

    // The Red5 ObjectMap is turned into a LinkedHashMap before it reaches the module. Every
    // map-based handler below does the same, so the module only sees that type.
    videochat.login(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Needs a logged-in user, so a second Logout, or the one made from appLeave for a user who never
   * logged in, does nothing.
   */
  public void Logout(Object[] params)
  {
    FCLog.write("Logout:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    videochat.logout(user);
  }




  /**
   * Relays client data directly through the user object rather than through the module. Argument 0
   * names the kind of addressee, 1 the addressee id, 2 the data type and 3 a map of fields.
   */
  public void SendData(Object[] params)
  {
    FCLog.write("SendData:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String addresseeType = FCParams.getString(0, params);
    String addresseeId =   FCParams.getString(1, params);
    String dataType =      FCParams.getString(2, params);

    // Unlike other handlers, this map is not checked for null or emptiness before it is converted
    // to XML.
    ObjectMap<String, Object> map = FCParams.getObjectMap(3, params);

    // FCXml builds the payload from the data type and the field map, so the receiver gets XML, not
    // the map.
    String xml = FCXml.objectMapToXml(dataType, map);
    // Stays unknown when the addressee type matches none of the four names below, and is still
    // sent with that value.
    FCSendType sendType = FCSendType.unknown;

    // Matching ignores case. For example "roomusers" selects RoomUsers, while "Room" matches
    // nothing and leaves unknown.
    if (addresseeType.equalsIgnoreCase("Addressee"))
    {
      sendType = FCSendType.Addressee;
    }
    else if (addresseeType.equalsIgnoreCase("RoomUsers"))
    {
      sendType = FCSendType.RoomUsers;
    }
    else if (addresseeType.equalsIgnoreCase("RoomAdmins"))
    {
      sendType = FCSendType.RoomAdmins;
    }
    else if (addresseeType.equalsIgnoreCase("AllUsers"))
    {
      sendType = FCSendType.AllUsers;
    }

    // The addressee id is passed unchanged for every send type. Whether it is used for RoomUsers
    // or AllUsers is up to the user object.
    user.sendSystemMessage(sendType, addresseeId, xml);
  }




  /**
   * Open to any connected user; login is not required to list rooms.
   */
  public void GetRoomsList(Object[] params)
  {
    FCLog.write("GetRoomsList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUser();
    if (user==null)
      return;

    videochat.getRoomsList(user);
  }




  public void JoinToRoom(Object[] params)
  {
    FCLog.write("JoinToRoom:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    // Both values are passed as strings; isVisible is not parsed into a boolean here, unlike the
    // flags in SendPauseVideoInfo and SendPublishInfo.
    String roomId = FCParams.getString(0, params);
    String isVisible = FCParams.getString(1, params);

    // The LinkedHashMap keeps insertion order, so the module sees roomId before isVisible.
    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("roomId", roomId);
    map.put("isVisible", isVisible);
    videochat.joinToRoom(user, map);
  }




  /**
   * Needs login. The room id is argument 0, and it is wrapped under the key roomId, as in
   * GetRoomInfo, StartModeration and StopModeration.
   */
  public void LeaveRoom(Object[] params)
  {
    FCLog.write("LeaveRoom:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String roomId = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("roomId", roomId);
    videochat.leaveRoom(user, map);
  }




  public void GetRoomInfo(Object[] params)
  {
    FCLog.write("GetRoomInfo:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String roomId = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("roomId", roomId);
    videochat.getRoomInfo(user, map);
  }




  /**
   * The map is checked before the login check here, the reverse of the order most handlers use.
   * Either failure ends the call without a reply.
   */
  public void CreateNewRoom(Object[] params)
  {
    FCLog.write("CreateNewRoom:" + FCParams.toString(params));

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map==null || map.isEmpty())
      return;

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    videochat.createNewRoom(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void SendMessage(Object[] params)
  {
    FCLog.write("SendMessage:" + FCParams.toString(params));

    // The room id comes from argument 0 and the message fields from argument 1.
    String roomId = FCParams.getString(0, params);
    ObjectMap<String, Object> map = FCParams.getObjectMap(1, params);
    if (map==null || map.isEmpty())
      return;

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    // The positional room id is written into the client's map and replaces any roomId key the
    // client sent inside it.
    map.put("roomId", roomId);
    videochat.sendMessage(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * The target name is sent under the key toUser, while the answer handler below uses toName for
   * the same role.
   */
  public void SendPrivateChatQuery(Object[] params)
  {
    FCLog.write("SendPrivateChatQuery:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String toName = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("toUser", toName);
    videochat.sendPrivateChatQuery(user, map);
  }




  public void SendPrivateChatQueryAnswer(Object[] params)
  {
    FCLog.write("SendPrivateChatQueryAnswer:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String toName = FCParams.getString(0, params);
    String isAccepted = FCParams.getString(1, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("toName", toName);
    // Boolean.parseBoolean gives true only for "true" in any case. For example "1", "yes" and null
    // all become false.
    map.put("isAccepted", Boolean.parseBoolean(isAccepted));
    videochat.sendPrivateChatQueryAnswer(user, map);
  }




  /**
   * Same shape as DisableWatch, EnableWatch, RemoveFromFriendList, RemoveFromBlockList and the
   * record handlers: login, then argument 0 under the key userName.
   */
  public void GetUserInfo(Object[] params)
  {
    FCLog.write("GetUserInfo:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String userName = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", userName);
    videochat.getUserInfo(user, map);
  }




  /**
   * Status is passed as the raw string; no set of allowed values is checked here.
   */
  public void ChangeStatus(Object[] params)
  {
    FCLog.write("ChangeStatus:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String status = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("status", status);
    videochat.changeStatus(user, map);
  }




  /**
   * The colour string is forwarded unchanged; any format check is left to the module.
   */
  public void ChangeColor(Object[] params)
  {
    FCLog.write("ChangeColor:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String color = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("color", color);
    videochat.changeColor(user, map);
  }




  public void ChangeAvatar(Object[] params)
  {
    FCLog.write("ChangeAvatar:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String avatar = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("avatar", avatar);
    videochat.changeAvatar(user, map);
  }




  public void DisableWatch(Object[] params)
  {
    FCLog.write("DisableWatch:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String userName = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", userName);
    videochat.disableWatch(user, map);
  }




  public void EnableWatch(Object[] params)
  {
    FCLog.write("EnableWatch:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String userName = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", userName);
    videochat.enableWatch(user, map);
  }




  /**
   * The one string argument becomes a real Boolean under isPausedVideo, so "True" gives true and
   * "1" gives false.
   */
  public void SendPauseVideoInfo(Object[] params)
  {
    FCLog.write("SendPauseVideoInfo:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String isPausedVideo = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("isPausedVideo", Boolean.parseBoolean(isPausedVideo));
    videochat.sendPauseVideoInfo(user, map);
  }




  /**
   * Takes a whole map from argument 0 instead of positional strings. Unlike CreateNewRoom, the
   * login is checked before the map.
   */
  public void SendSubscribeInfo(Object[] params)
  {
    FCLog.write("SendSubscribeInfo:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map==null || map.isEmpty())
      return;

    videochat.sendSubscribeInfo(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void SendPublishInfo(Object[] params)
  {
    FCLog.write("SendPublishInfo:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String isPublishVideo = FCParams.getString(0, params);
    String isPublishAudio = FCParams.getString(1, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    // Each flag is parsed on its own. For example the arguments "true" and "false" publish video
    // but not audio, and a missing argument becomes false.
    map.put("isPublishVideo", Boolean.parseBoolean(isPublishVideo));
    map.put("isPublishAudio", Boolean.parseBoolean(isPublishAudio));
    videochat.sendPublishInfo(user, map);
  }




  /**
   * Takes no arguments beyond login; the parameters are only logged.
   */
  public void GetFriendList(Object[] params)
  {
    FCLog.write("GetFriendList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    videochat.getFriendList(user);
  }




  /**
   * Needs a non-empty map, unlike RemoveFromFriendList, which sends only a userName string.
   */
  public void AddToFriendList(Object[] params)
  {
    FCLog.write("AddToFriendList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map==null || map.isEmpty())
      return;

    videochat.addToFriendList(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void RemoveFromFriendList(Object[] params)
  {
    FCLog.write("RemoveFromFriendList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String userName = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", userName);
    videochat.removeFromFriendList(user, map);
  }




  public void GetBlockList(Object[] params)
  {
    FCLog.write("GetBlockList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    videochat.getBlockList(user);
  }




  /**
   * Mirrors AddToFriendList: a login and a non-empty map from argument 0 are both required.
   */
  public void AddToBlockList(Object[] params)
  {
    FCLog.write("AddToBlockList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map==null || map.isEmpty())
      return;

    videochat.addToBlockList(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void RemoveFromBlockList(Object[] params)
  {
    FCLog.write("RemoveFromBlockList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String userName = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", userName);
    videochat.removeFromBlockList(user, map);
  }




  public void StartRecordVideo(Object[] params)
  {
    FCLog.write("StartRecordVideo:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String userName = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", userName);
    videochat.startRecordVideo(user, map);
  }




  public void StopRecordVideo(Object[] params)
  {
    FCLog.write("StopRecordVideo:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String userName = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", userName);
    videochat.stopRecordVideo(user, map);
  }




  /**
   * Argument 0 is a user name and argument 1 a file name. Both are forwarded as strings without
   * any path handling here.
   */
  public void NotifyVideoSaved(Object[] params)
  {
    FCLog.write("NotifyVideoSaved:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    String userName = FCParams.getString(0, params);
    String fileName = FCParams.getString(1, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", userName);
    map.put("fileName", fileName);
    videochat.notifyVideoSaved(user, map);
  }




  public void KickUser(Object[] params)
  {
    FCLog.write("KickUser:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    // The kick, ban, video-block and moderation handlers gate on isAdmin. The admin-panel handlers
    // below gate on adminLevel instead.
    if (user.isAdmin == false)
      return;

    String name = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("userName", name);
    videochat.kickUser(user, map);
  }




  public void BanUser(Object[] params)
  {
    FCLog.write("BanUser:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    if (user.isAdmin == false)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    // Copies the value under "name" into "userName", so the module gets the key the other
    // user-targeting handlers use. Any existing userName key is replaced.
    map.put("userName", map.get("name"));

    videochat.banUser(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Requires login, isAdmin and a non-empty map, all three in that order.
   */
  public void BlockVideo(Object[] params)
  {
    FCLog.write("BlockVideo:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user==null)
      return;

    if (user.isAdmin == false)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.blockVideo(user, FCParams.objectMapToLinkedHashMap(map));
  }

  

  public void AdminLogin(Object[] params)
  {
    // parameters are not logged, they may carry credentials
    FCLog.write("AdminLogin:");

    // Needs only a connected user, since the admin login itself happens here. The map must still
    // be present and non-empty.
    FCR5VideochatUser user = this.getCurrentUser();
    if (user==null)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminLogin(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminSendSystemMessage(Object[] params)
  {
    FCLog.write("AdminSendSystemMessage:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    // Only users whose adminLevel is exactly 0 get past this. Every admin-panel handler below, the
    // settings setter and the preset and filter writers use the same check, and a level of 1 or
    // more is ignored silently.
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminSendSystemMessage(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminGetRoomsList(Object[] params)
  {
    FCLog.write("AdminGetRoomsList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    // The client name AdminGetRoomsList maps to the module's adminGetRoomList, singular.
    videochat.adminGetRoomList(user);
  }




  /**
   * Room creation with admin rights. The ordinary CreateNewRoom path needs only login.
   */
  public void AdminCreateNewRoom(Object[] params)
  {
    FCLog.write("AdminCreateNewRoom:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminCreateNewRoom(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminUpdateRoom(Object[] params)
  {
    FCLog.write("AdminUpdateRoom:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminUpdateRoom(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminDeleteRoom(Object[] params)
  {
    FCLog.write("AdminDeleteRoom:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminDeleteRoom(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Read-only listing, but it is still gated by adminLevel 0 like the writes.
   */
  public void AdminGetAdminsList(Object[] params)
  {
    FCLog.write("AdminGetAdminsList:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    videochat.adminGetAdminList(user);
  }




  public void AdminCreateNewAdmin(Object[] params)
  {
    FCLog.write("AdminCreateNewAdmin:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminCreateNewAdmin(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminUpdateAdmin(Object[] params)
  {
    FCLog.write("AdminUpdateAdmin:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminUpdateAdmin(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminDeleteAdmin(Object[] params)
  {
    FCLog.write("AdminDeleteAdmin:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminDeleteAdmin(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * IRB calls map to module methods spelled adminGetIrb, adminCreateIrb and so on, and follow the
   * same adminLevel 0 and non-empty-map rules.
   */
  public void AdminGetIRB(Object[] params)
  {
    FCLog.write("AdminGetIRB:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    videochat.adminGetIrb(user);
  }




  public void AdminCreateIRB(Object[] params)
  {
    FCLog.write("AdminCreateIRB:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminCreateIrb(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminUpdateIRB(Object[] params)
  {
    FCLog.write("AdminUpdateIRB:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminUpdateIrb(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminDeleteIRB(Object[] params)
  {
    FCLog.write("AdminDeleteIRB:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminDeleteIrb(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * The ban-record calls here are gated by adminLevel. BanUser above is gated by isAdmin, and it
   * renames name to userName where these calls forward the map as sent.
   */
  public void AdminCreateBanUser(Object[] params)
  {
    FCLog.write("AdminCreateBanUser:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminCreateBanUser(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminUpdateBanUser(Object[] params)
  {
    FCLog.write("AdminUpdateBanUser:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminUpdateBanUser(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void AdminDeleteBanUser(Object[] params)
  {
    FCLog.write("AdminDeleteBanUser:" + FCParams.toString(params));

    FCR5VideochatUser user = this.getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.adminDeleteBanUser(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Only logs the call; nothing else is done with the parameters.
   */
  public void setStreamType(Object[] params)
  {
    FCLog.write("setStreamType:" + FCParams.toString(params));
  }




  public void StartModeration(Object[] params)
  {
    FCLog.write("StartModeration:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();

    if (user == null)
      return;

    // Moderation needs isAdmin, not adminLevel 0, so any admin flagged on the user object may
    // start it.
    if (user.isAdmin==false)
      return;

    String roomId = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("roomId", roomId);
    videochat.startModeration(user, map);
  }




  public void StopModeration(Object[] params)
  {
    FCLog.write("StopModeration:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();

    if (user==null)
      return;

    if (user.isAdmin==false)
      return;

    String roomId = FCParams.getString(0, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("roomId", roomId);
    videochat.stopModeration(user, map);
  }




  /**
   * Open to any logged-in user, not just admins. All four values are forwarded as strings,
   * including timeLimit, which is not converted to a number here.
   */
  public void CreateVoteToKick(Object[] params)
  {
    FCLog.write("CreateVoteToKick:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user==null)
      return;

    String roomId = FCParams.getString(0, params);
    String kickedUserName = FCParams.getString(1, params);
    String message = FCParams.getString(2, params);
    String timeLimit = FCParams.getString(3, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("roomId",     roomId);
    map.put("kickedUser", kickedUserName);
    map.put("message",    message);
    map.put("timeLimit",  timeLimit);
    videochat.createVoteToKick(user, map);
  }




  /**
   * The vote id and answer are passed as strings under voteId and answer. Checking them against an
   * open vote is left to the module.
   */
  public void AddVote(Object[] params)
  {
    FCLog.write("AddVote:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user==null)
      return;

    String voteId = FCParams.getString(0, params);
    String answer = FCParams.getString(1, params);

    LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
    map.put("voteId", voteId);
    map.put("answer", answer);
    videochat.addVote(user, map);
  }




  /**
   * Needs only a connected user and is the one map handler with no null or empty check. Whatever
   * argument 0 holds, or nothing, is passed on after conversion.
   */
  public void SettingsGetPropertyList(Object[] params)
  {
    FCLog.write("SettingsGetPropertyList:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUser();
    if (user==null)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    videochat.settingsGetPropertyList(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Writing settings needs adminLevel 0. Only a null map is rejected, so an empty map still
   * reaches the module.
   */
  public void SettingsSetPropertyList(Object[] params)
  {
    FCLog.write("SettingsSetPropertyList:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null)
      return;

    videochat.settingsSetPropertyList(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Readable before login. A null map stops the call but an empty one is allowed, unlike
   * FilterGetList, which rejects both.
   */
  public void VideoPresetGetList(Object[] params)
  {
    FCLog.write("VideoPresetGetList:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUser();
    if (user==null)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null)
      return;

    videochat.videoPresetGetList(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Preset changes need login with adminLevel 0 and a non-empty map; UpdateVideoPreset and
   * DeleteVideoPreset follow the same rules.
   */
  public void CreateVideoPreset(Object[] params)
  {
    FCLog.write("CreateVideoPreset:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.createVideoPreset(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void UpdateVideoPreset(Object[] params)
  {
    FCLog.write("UpdateVideoPreset:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.updateVideoPreset(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void DeleteVideoPreset(Object[] params)
  {
    FCLog.write("DeleteVideoPreset:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.deleteVideoPreset(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Readable by any connected user, but here an empty map is refused as well as a null one.
   */
  public void FilterGetList(Object[] params)
  {
    FCLog.write("FilterGetList:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUser();
    if (user==null)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.filterGetList(user, FCParams.objectMapToLinkedHashMap(map));
  }




  /**
   * Filter create, update and delete all require adminLevel 0 and a non-empty map before the
   * module is called.
   */
  public void CreateFilter(Object[] params)
  {
    FCLog.write("CreateFilter:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.createFilter(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void UpdateFilter(Object[] params)
  {
    FCLog.write("UpdateFilter:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.updateFilter(user, FCParams.objectMapToLinkedHashMap(map));
  }




  public void DeleteFilter(Object[] params)
  {
    FCLog.write("DeleteFilter:" + FCParams.toString(params));

    FCR5VideochatUser user = getCurrentUserLoggedIn();
    if (user == null || user.adminLevel!=0)
      return;

    ObjectMap<String, Object> map = FCParams.getObjectMap(0, params);
    if (map == null || map.isEmpty())
      return;

    videochat.deleteFilter(user, FCParams.objectMapToLinkedHashMap(map));
  }
}
