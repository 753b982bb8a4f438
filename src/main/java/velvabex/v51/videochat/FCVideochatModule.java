/*
 * Handles every request of a video chat server. It owns the in-memory user, room, admin and ban
 * lists and the property, video preset and filter settings. Each public handler takes the calling
 * user and a parameter map, changes that state and replies with XML strings sent to the caller, to
 * one named user, to a room or to everyone. init must run once before any handler: it builds the
 * lists, loads rooms, admins and bans from the configured files, and creates only the plugins the
 * config switches on. Handlers that change rooms, admins or bans write the affected list back to
 * its file, and several pass events to optional plugins that stay null when disabled.
 */
package velvabex.v51.videochat;

import velvabex.v51.common.FCBaseModule;
import velvabex.v51.common.utils.FCConvert;
import velvabex.v51.common.utils.FCDate;
import velvabex.v51.common.utils.FCFile;
import velvabex.v51.common.utils.FCLog;
import velvabex.v51.common.utils.FCMap;
import velvabex.v51.common.utils.FCXorCrypter;
import velvabex.v51.plugins.videochat.historyToDb.FCVideochatHistoryToDb;
import velvabex.v51.plugins.videochat.premoderation.FCVideochatPremoderation;
import velvabex.v51.plugins.videochat.roomsListUpdater.FCVideochatRoomsListUpdater;
import velvabex.v51.plugins.videochat.usersToDb.FCVideochatUsersToDb;
import velvabex.v51.plugins.videochat.voteToKick.FCVideochatVoteToKick;
import velvabex.v51.videochat.admin.FCAdmin;
import velvabex.v51.videochat.admin.FCAdminList;
import velvabex.v51.videochat.ban.FCBanIpRange;
import velvabex.v51.videochat.ban.FCBanList;
import velvabex.v51.videochat.ban.FCBanUser;
import velvabex.v51.videochat.room.FCRoom;
import velvabex.v51.videochat.room.FCRoomList;
import velvabex.v51.videochat.settings.FCFilter;
import velvabex.v51.videochat.settings.FCFilters;
import velvabex.v51.videochat.settings.FCProperties;
import velvabex.v51.videochat.settings.FCVideoPreset;
import velvabex.v51.videochat.settings.FCVideoPresets;
import velvabex.v51.videochat.user.FCUserBlock;
import velvabex.v51.videochat.user.FCUserFriend;
import velvabex.v51.videochat.user.FCVideochatUser;
import velvabex.v51.videochat.user.FCVideochatUserList;

import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every handler reads and writes the same instance fields, so a change made by one request is seen
 * by the next.
 */
public class FCVideochatModule extends FCBaseModule
{
	/**
	 * Supplies file paths, plugin switches and plugin HTTP handlers; it is the only field the
	 * constructor sets.
	 */
	private FCVideochatConfig config;
	/*** user list ***/
	private FCVideochatUserList userList;
	/*** room list ***/
	private FCRoomList roomList;
	/*** admin list ***/
	private FCAdminList adminList;
	/*** ban list ***/
	private FCBanList banList;
	/*** settings ***/
	private FCProperties properties;
	/**
	 * Built from properties in init, so it depends on properties having been initialised first.
	 */
	private FCVideoPresets videoPresets;
	/**
	 * Loaded from the filters file in init and changed through the filter handlers at the end of
	 * the class.
	 */
	private FCFilters filters;
	/*** plugins ***/
	private FCVideochatPremoderation pluginPremoderation  = null;
	private FCVideochatVoteToKick pluginVoteToKick        = null;
	private FCVideochatHistoryToDb pluginHistoryToDb      = null;
	private FCVideochatUsersToDb pluginUsersToDb          = null;
	private FCVideochatRoomsListUpdater pluginRoomsListUpdater = null;

	/**
	 * Stores only config and the version tag. The lists and settings stay null until init runs, so
	 * handlers must not be called before init.
	 */
	public FCVideochatModule(FCVideochatConfig config)
	{
		super();
		this.setVersion("v.5.1.3");
		this.config = config;
	}

	/**
	 * Order matters here. properties is initialised before videoPresets is built from it. The
	 * room, admin and ban lists are filled before any plugin is created, so the rooms list
	 * updater's update at the end already sees every loaded room.
	 */
	public void init()
	{
		this.userList                = new FCVideochatUserList();
		this.roomList                = new FCRoomList(this);
		this.adminList               = new FCAdminList();
		this.banList                 = new FCBanList(this);
		this.properties              = new FCProperties(this.config.getFileProperties());
		this.properties.init();
		this.videoPresets            = new FCVideoPresets(this.properties, this.config.getFileVideoPresets());
		this.videoPresets.init();
		this.filters                 = new FCFilters(this.config.getFileFilters());
		this.filters.init();
		// Logs the effective configuration, one line per path or plugin switch, before any list
		// file is read.
		FCLog.write("write log                 : " + config.isLogEnabled());
		FCLog.write("settings directory        : " + config.getDirectorySettings());
		FCLog.write("users lists directory     : " + config.getDirectoryUsersLists());
		FCLog.write("rooms file                : " + config.getFileRooms());
		FCLog.write("admins file               : " + config.getFileAdmins());
		FCLog.write("bans ip ranges file       : " + config.getFileBansIpRanges());
		FCLog.write("bans users  file          : " + config.getFileBansUsers());
		FCLog.write("properties file           : " + config.getFileProperties());
		FCLog.write("video presets file        : " + config.getFileVideoPresets());
		FCLog.write("filters file              : " + config.getFileFilters());
		FCLog.write("plugin premoderation      : " + config.getPluginPremoderation());
		FCLog.write("plugin vote to kick       : " + config.getPluginVoteToKick());
		FCLog.write("plugin history to db      : " + config.getPluginHistoryToDb());
		FCLog.write("plugin users to db        : " + config.getPluginUsersToDb());
		FCLog.write("plugin rooms list updater : " + config.getPluginRoomsListUpdater());
		// Each reader turns the XML text of one file into an ordered map; its values are then
		// copied into the matching list below.
		LinkedHashMap<String, FCRoom> configRooms = FCVideochatConfigReader.getConfigRooms(FCFile.loadFile(config.getFileRooms()));
		LinkedHashMap<String, FCAdmin> configAdmins = FCVideochatConfigReader.getConfigAdmins(FCFile.loadFile(config.getFileAdmins()));
		LinkedHashMap<String, FCBanUser> configBanUsers = FCVideochatConfigReader.getConfigBanUsers(FCFile.loadFile(config.getFileBansUsers()));
		LinkedHashMap<String, FCBanIpRange> configBanIpRanges = FCVideochatConfigReader.getConfigBanIpRanges(FCFile.loadFile(config.getFileBansIpRanges()));
		// if rooms list is empty create default room
		if (configRooms.isEmpty())
		{
			// When no room is parsed, the default room XML is written to the rooms file and parsed
			// again, so the rooms kept in memory are the ones now on disk.
			FCFile.saveFile(config.getFileRooms(), FCVideochatConfigReader.getXmlDefaultRooms());
			configRooms = FCVideochatConfigReader.getConfigRooms(FCFile.loadFile(config.getFileRooms()));
		}
		for (FCRoom one : configRooms.values())
		{
			this.roomList.addRoom(one);
		}
		// if admins list is empty create default admin
		if (configAdmins.isEmpty())
		{
			// Admins use the same fallback, so a fresh setup gets the default admin entries both
			// on disk and in adminList.
			FCFile.saveFile(config.getFileAdmins(), FCVideochatConfigReader.getXmlDefaultAdmins());
			configAdmins = FCVideochatConfigReader.getConfigAdmins(FCFile.loadFile(config.getFileAdmins()));
		}
		for (FCAdmin one : configAdmins.values())
		{
			this.adminList.addAdmin(one);
		}
		for (FCBanUser one : configBanUsers.values())
		{
			// User bans and IP range bans share one banList but go in through different add
			// methods.
			this.banList.add(one);
		}
		for (FCBanIpRange one : configBanIpRanges.values())
		{
			this.banList.addIrb(one);
		}
		// plugins init
		if (this.config.getPluginPremoderation())
		{
			// Every plugin gets this module so it can reach the lists and config.
			this.pluginPremoderation = new FCVideochatPremoderation(this);
		}
		if (this.config.getPluginVoteToKick())
		{
			this.pluginVoteToKick = new FCVideochatVoteToKick(this);
		}
		if (this.config.getPluginHistoryToDb())
		{
			this.pluginHistoryToDb = new FCVideochatHistoryToDb(this);
			// The three plugins that talk over HTTP take their handler from config right after
			// they are constructed.
			this.pluginHistoryToDb.setHandler(this.config.getHistoryToDbHttpHandler());
		}
		if (this.config.getPluginUsersToDb())
		{
			this.pluginUsersToDb = new FCVideochatUsersToDb(this);
			this.pluginUsersToDb.setHandler(this.config.getUsersToDbHttpHandler());
		}
		if (this.config.getPluginRoomsListUpdater())
		{
			this.pluginRoomsListUpdater = new FCVideochatRoomsListUpdater(this);
			this.pluginRoomsListUpdater.setHandler(this.config.getRoomsListUpdaterHttpHandler());
			// The rooms list updater is triggered once at startup; no other method in this class
			// calls it.
			this.pluginRoomsListUpdater.update();
		}
	}

	/**
	 * Looks a user up by server-side id, whereas the handlers below look users up by name with
	 * findUser.
	 */
	public FCVideochatUser getUserByServerId(String id)
	{
		return this.userList.getByServerId(id);
	}

	public FCRoomList getRoomList()
	{
		return this.roomList;
	}

	public FCVideochatUserList getUserList()
	{
		return this.userList;
	}

	public FCVideochatConfig getConfig()
	{
		return this.config;
	}

	/**
	 * Returns null when premoderation is switched off in config.
	 */
	public FCVideochatPremoderation getPluginPremoderation()
	{
		return this.pluginPremoderation;
	}
	
	/**
	 * Each save method overwrites its configured file with the XML from the matching list, so the
	 * file mirrors memory at the moment of the call.
	 */
	public void saveRoomList()
	{
		// save room list
		FCFile.saveFile(this.config.getFileRooms(), this.roomList.getAll());  
	}
	
	public void saveAdminList()
	{
		// save admin list
		FCFile.saveFile(this.config.getFileAdmins(), this.adminList.getAll());
	}
	
	public void saveBansUsers()
	{
		// save bans users
		FCFile.saveFile(this.config.getFileBansUsers(), this.banList.getInfoBansUsers());
	}
	
	public void saveBansIpRanges()
	{
		// save ip range bans
		FCFile.saveFile(this.config.getFileBansIpRanges(), this.banList.getInfoBansIpRanges());
	}

	/**
	 * The user is added to userList before onConnect runs, so it is already listed when that
	 * callback fires.
	 */
	public void appConnect(FCVideochatUser user)
	{
		this.userList.add(user);
		user.onConnect();
	}

	/**
	 * Only the userList entry is removed here; this method does not touch room membership or
	 * plugins.
	 */
	public void appLeave(FCVideochatUser user)
	{
		// remove user from list
		String id = user.getId();
		this.userList.remove(id);
	}

	/**
	 * Checks bans, name uniqueness and admin passwords. On success it fills the user object, loads
	 * friend and block lists, broadcasts the login and notifies the users-to-db plugin. onLogin is
	 * always called: with an empty error on success, otherwise with an error code.
	 */
	public void login(FCVideochatUser user, LinkedHashMap<String, Object> params)
	{
		FCLog.write("Login: starting auth");
		// A non-empty crypt value switches to crypted login.
		String crypt = FCMap.getStringFromHashMap("crypt", params);
		if (crypt.length() > 0)
		{
			// a crypted login takes its password from crypt alone
			params.remove("password");
			// Decryption runs before the reads below, so any values decryptParams puts into params
			// are the ones used.
			FCXorCrypter.decryptParams(crypt, params);
		}
		String name             = FCMap.getStringFromHashMap("name", params);
		String password         = FCMap.getStringFromHashMap("password", params);
		String level            = FCMap.getStringFromHashMap("level", params);
		String gender           = FCMap.getStringFromHashMap("gender", params);
		// The IP comes from the connection rather than from params, so the ban check uses the
		// address the server saw.
		String ip               = user.ip;
		String photo            = FCMap.getStringFromHashMap("photo", params);
		String photoModeImage   = FCMap.getStringFromHashMap("photoModeImage", params);
		FCLog.write(name + "/" + level + "/"+ gender + "/" + ip);
		boolean isAdmin = false;
		// -1 stands for not an admin, the same value the checkIsAdmin result is compared against
		// below.
		int adminLevel = -1;
		String error = "";
		// find user with this name in userList
		FCVideochatUser foundUser = this.userList.findUser(name);
		// check in ban lists
		if (this.banList.check(name, ip))
		{
			// Because of the else-if, a ban is reported instead of a duplicate name when both
			// apply.
			error = "LOGIN_BAN";
		}
		else if (foundUser != null && !foundUser.getId().equals(user.getId()))
		{
			error = "LOGIN_EXISTS";
		}
		// The admin check runs even when an error is already set. An admin name with a bad
		// password therefore ends with ADMIN_NEED_PASSWORD, replacing LOGIN_BAN or LOGIN_EXISTS.
		adminLevel = this.adminList.checkIsAdmin(name);
		FCLog.write("adminLevel:" + adminLevel);
		if (adminLevel != -1)
		{									   
			// The password check is skipped only for a crypted login whose decrypted password is
			// the literal [INTEGRATED_MODE]. isAdmin is set even when the password fails, but the
			// user object is only updated when error stays empty.
			if (!(crypt.length() > 0 && password.equals("[INTEGRATED_MODE]")) && !this.adminList.checkPassword(name, password))
			{
				error = "ADMIN_NEED_PASSWORD";
			}
			isAdmin = true;
		}
		FCLog.write("Login error:" + error);
		// Nothing on the user object changes unless every check above passed.
		if (error.length() == 0)
		{
			// save login data in user object
			user.name               = name;
			user.password           = password;
			user.level              = level;
			user.gender             = gender;
			// The login time comes from FCDate, the same clock used for message times and ban end
			// times.
			user.loginTime          = FCDate.getTimestamp();
			user.isAdmin            = isAdmin;
			user.adminLevel         = adminLevel;
			user.isLoggedIn         = true;
			// Photo fields keep their earlier values when params leave them empty.
			if (photo.length() > 0)
			{
				user.photo = photo;
			}
			if (photoModeImage.length() > 0)
			{
				user.photoModeImage = photoModeImage;
			}
			// don't load friend and block lists for guests
			if (!level.equalsIgnoreCase("guest"))
			{
				// load user friend list from file
				String xmlFriends = FCFile.loadFile(this.config.getFriendListFile(user.name));
				// Friend and block files are located per user name through config and parsed into
				// ordered maps before being added one by one.
				LinkedHashMap<String, FCUserFriend> friends = FCVideochatConfigReader.getFriendList(xmlFriends);
				for (FCUserFriend friend : friends.values())
				{
					user.addFriend(friend);
				}
				// load user block list from file
				String xmlBlocks = FCFile.loadFile(this.config.getBlockListFile(user.name)); 
				LinkedHashMap<String, FCUserBlock> blocks = FCVideochatConfigReader.getBlockList(xmlBlocks);
				for (FCUserBlock block : blocks.values())
				{
					user.addBlock(block);
				}
			}
			// make a string with login data
			StringBuffer buffer = new StringBuffer();
			// The broadcast wraps the new user's getInfo in userLogin. AllUsers with a null
			// addressee is the broadcast pattern used throughout this class.
			buffer.append("<userLogin>")
			      .append( user.getInfo() )
			      .append("</userLogin>");
			// send login data to all logged users 
			user.sendSystemMessage(FCSendType.AllUsers, null, buffer.toString());
			// if plugin pluginUsersToDb connected
			if (this.pluginUsersToDb != null)
			{
				// The plugin gets plain strings: the name, the current status and the connection
				// IP.
				LinkedHashMap<String, String> userToDb = new LinkedHashMap<String, String>();
				userToDb.put("name", user.name);
				userToDb.put("status", user.status);
				userToDb.put("ip", user.ip);
				this.pluginUsersToDb.onNewUser(userToDb);
			}
			FCLog.write("Login: ending auth");
		}
		// callback function onLogin
		user.onLogin(error);
	}

	/**
	 * The name is read before onLogout runs, so the plugin is given the name the user had when
	 * logout began.
	 */
	public void logout(FCVideochatUser user)
	{
		String userName = user.name;
		user.onLogout();
		// if plugin pluginUsersToDb connected
		if (this.pluginUsersToDb != null)
		{
			this.pluginUsersToDb.onUserDisconnect(userName);
		}
	}

	public void getRoomsList(FCVideochatUser user)
	{
		// Sends the full room list only to the caller, unlike the broadcasts after room changes.
		user.send(this.roomList.getAll());
	}

	/**
	 * Adds the user to an existing room unless it is full, then broadcasts the updated room list
	 * to everyone and tells userList about the room change. Errors go only to the caller, as a
	 * joinToRoom element carrying the error code.
	 */
	public void joinToRoom(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String roomId = FCMap.getStringFromLinkedHashMap("roomId", map);
		// isVisible defaults to true when the client leaves it out.
		boolean isVisible = FCMap.getBooleanFromLinkedHashMap("isVisible", map, true);
		String error = "";
		// get room
		FCRoom room = this.roomList.getRoom(roomId);
		// check room
		if (room == null)
		{
			error = "ROOM_NOT_EXISTS";
		}
		else
		{
			// maxUsers -1 means no limit, and a user with adminLevel 0 ignores limits. Only
			// visible users are counted: with maxUsers 10, a regular user is refused with
			// ROOM_LIMIT_REACHED at numVisibleUsers 10 and let in at 9.
			if (room.maxUsers != -1 && user.adminLevel != 0)
			{
				if (room.numVisibleUsers >= room.maxUsers)
				{
					error = "ROOM_LIMIT_REACHED";
				}
			}
		}
		// Logs an empty error when the join succeeds.
		FCLog.write("join to room error:" + error);
		// if has error
		if (!error.equals(""))
		{
			// send error
			StringBuffer buffer = new StringBuffer();
			buffer.append("<joinToRoom error=\"")
			      .append(error)
			      .append("\" />");
			user.send(buffer.toString());
		}
		else
		{
			// set visibility of user
			user.isVisible = isVisible;      
			// add user to room in memory
			this.roomList.addUserToRoom(room.getId(), user.getId());
			// get list of rooms
			String xml = this.roomList.getAll();
			// and send to all users
			user.sendSystemMessage(FCSendType.AllUsers, null, xml);
			// send event onClientEnterLeaveRoom to plugins
			this.userList.onClientEnterLeaveRoom(user.name);
		}
	}

	/**
	 * Uses the roomId from params without checking that the room exists or holds the user; the
	 * room list is rebroadcast and userList is told in either case.
	 */
	public void leaveRoom(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String roomId = FCMap.getStringFromLinkedHashMap("roomId", map);
		// remove user from room in memory
		this.roomList.removeUserFromRoom(roomId, user.getId());
		// get list of rooms
		String xml = this.roomList.getAll();
		// and send to all users
		user.sendSystemMessage( FCSendType.AllUsers, null, xml );
		// send event onClientEnterLeaveRoom to plugins
		this.userList.onClientEnterLeaveRoom(user.name);
	}

	/**
	 * Sends nothing when the room id is unknown, so in that case the client gets no reply.
	 */
	public void getRoomInfo(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String roomId = FCMap.getStringFromLinkedHashMap("roomId", map);
		FCRoom room = this.roomList.getRoom(roomId);
		if (room != null)
		{
			String xml = room.getInfo(false);
			user.send(xml);
		}
	}
	
	/**
	 * Creates a room with a generated id and the caller as creator, confirms it to the caller and
	 * rebroadcasts the room list. The room is kept in memory only: this method does not call
	 * saveRoomList, unlike adminCreateNewRoom.
	 */
	public void createNewRoom(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		// set room id
		String roomId = this.roomList.generateRoomId();
		// set room params
		String creator          = user.name;
		String name             = FCMap.getStringFromHashMap("name", map);
		// A missing maxUsers gives -1, which joinToRoom treats as unlimited.
		Integer maxUsers        = FCMap.getIntegerFromHashMap("maxUsers", map, -1);
		String description      = FCMap.getStringFromHashMap("description", map);
		Boolean isPrivate       = FCMap.getBooleanFromHashMap("isPrivate", map, false);
		String password         = FCMap.getStringFromHashMap("password", map);
		// create new room
		FCRoom room = new FCRoom(roomId);
		// The module reference is set before the room is added to the list, as in
		// adminCreateNewRoom.
		room.setModule(this);
		room.name     = name;
		room.password = password;
		room.description = description;
		room.maxUsers = maxUsers;
		room.isPrivate = isPrivate;
		room.creator  = creator;
		// add room to list of rooms
		this.roomList.addRoom(room);
		// output message about new room
		StringBuffer buffer = new StringBuffer("<roomCreated>")
			.append( room.getInfo(false) )
			.append("</roomCreated>");
		user.send(buffer.toString());
		// send all about changes in rooms list
		String all = this.roomList.getAll();
		user.sendSystemMessage(FCSendType.AllUsers, null, all);
	}

	/**
	 * Delivers a chat message. It fixes the sender name, may send the message to premoderation
	 * instead, records it with the history plugin, builds the message XML and delivers it either
	 * as a personal message or to the whole room.
	 */
	public void sendMessage(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
        String roomId              = FCMap.getStringFromHashMap("roomId", map);
        Boolean isPersonal         = FCMap.getBooleanFromHashMap("isPersonal", map, false);
        String toUser              = FCMap.getStringFromHashMap("toUser", map);
        String fromUser            = FCMap.getStringFromHashMap("fromUser", map);
        String content             = FCMap.getStringFromHashMap("content", map);
        Boolean isModerationDone   = FCMap.getBooleanFromLinkedHashMap("isModerationDone", map, false);
        // When the map carries objFromUser, that object replaces the caller as the source of the
        // userInfo attributes further down.
        FCVideochatUser objFromUser         = (FCVideochatUser) map.get("objFromUser");
		// only an admin passing on a moderated message sends it under another user's name
		if (!isModerationDone || !user.isAdmin)
		{
			// Unless an admin passes on an already moderated message, fromUser is overwritten with
			// the caller's name. The map is updated as well, so premoderation and the history
			// plugin see the same sender.
			fromUser = user.name;
			map.put("fromUser", fromUser);
		}
		// if room in moderation
        if
		(
        	this.pluginPremoderation != null && this.pluginPremoderation.checkIsModerated(roomId) && !isModerationDone
		)
        {
        	// A message for a moderated room goes to premoderation and is not delivered now. The
        	// isModerationDone check keeps a message that has already been moderated from going
        	// back into moderation.
        	this.pluginPremoderation.moderateMessage(roomId, map);
        	return;
        }
		// if plugin pluginHistoryToDb is installed
		if (this.pluginHistoryToDb != null)
		{
			// The sender IP is added to the map before it is converted to strings for the history
			// plugin, so it is recorded there but never put into the message XML.
			map.put("fromUserIp", user.ip);
			this.pluginHistoryToDb.onMessage(FCConvert.linkedMapToStringMap(map));
		}
		// create MESSAGE
        StringBuffer buffer = new StringBuffer("<message ")
                .append(" roomId=\"").append(roomId).append("\"")
                .append(" time=\"").append(FCDate.getTimestamp()).append("\"")
                .append(" isPersonal=\"").append(isPersonal).append("\"")
                .append(" nameColor=\"0xff0000\">")
                .append(" <toUser><![CDATA[").append(toUser).append("]]></toUser>")
                .append(" <fromUser><![CDATA[").append(fromUser).append("]]></fromUser>")
                .append(" <content><![CDATA[").append(content).append("]]></content>");
		// Falls back to the caller when no author object was passed in.
		if (objFromUser == null) objFromUser = user;
        // append userInfo
        buffer.append("<userInfo ")
                .append(" isAdmin=\"").append(objFromUser.isAdmin).append("\"")
                .append(" gender=\"").append(objFromUser.gender).append("\"")
                .append(" color=\"").append(objFromUser.color).append("\"")
                .append(" avatar=\"").append(objFromUser.avatar).append("\"")
                .append(" photoModeImage=\"").append(objFromUser.photoModeImage).append("\"")
                .append(" />")
                .append("</message>");
        // finding room
        FCRoom room = this.roomList.getRoom(roomId);
		// An unknown room drops the message silently, after premoderation and history logging have
		// already run.
		if (room == null) return;
        // send MESSAGE
        // if not to all and personal
        if (!toUser.equals("[all]") && isPersonal)
        {
            // sending to addressee
            FCVideochatUser to = room.getUser(toUser);
            // Admins are skipped both as addressee and as sender because sendToAllAdmins reaches
            // every admin in the room. Example: ann writes personally to bob and neither is an
            // admin: bob, ann and each room admin get one copy. If ann writes to herself, the
            // addressee branch delivers it and the sender branch is skipped, so she still gets one
            // copy. A toUser of [all], or a non-personal message, goes to everyone in the room.
            if (to != null && !to.isAdmin)
            {
                to.send(buffer.toString());
            }
            // sending to sender
            if (!toUser.equals(user.name) && !user.isAdmin)
            {
                user.send(buffer.toString());
            }
            // sending to administrators
            room.sendToAllAdmins(buffer.toString());
        }
        else
        {
            // sending to all in room
            room.sendToAllUsers(buffer.toString());
        }
	}

	/**
	 * Passes a private chat invitation to the named user only; the reply comes back through
	 * sendPrivateChatQueryAnswer.
	 */
	public void sendPrivateChatQuery(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String toUser = FCMap.getStringFromLinkedHashMap("toUser", map);
        StringBuffer buffer = new StringBuffer("<privateChatQuery><fromUser><![CDATA[")
				.append( user.name )
				.append("]]></fromUser></privateChatQuery>");
		user.sendSystemMessage(FCSendType.Addressee, toUser, buffer.toString());
	}
	
	/**
	 * Here user is the one answering and toName is the user who asked.
	 */
	public void sendPrivateChatQueryAnswer(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String toName = FCMap.getStringFromLinkedHashMap("toName", map);
		Boolean isAccepted = FCMap.getBooleanFromLinkedHashMap("isAccepted", map, false);
		FCVideochatUser toUser = this.userList.findUser(toName);
		// Nothing is sent when the asking user is no longer in userList.
		if (toUser == null) return;
        StringBuffer buffer = new StringBuffer();
		if (isAccepted)
		{
			// Both sides get a startPrivateChat with the same roomId, each naming the other user.
			FCRoom room = this.roomList.getPrivateChatRoom(toUser.name, user.name);
			buffer.append("<startPrivateChat ")
					.append(" roomId=\"").append(room.getId()).append("\">")
					.append("<user><![CDATA[").append(toUser.name).append("]]></user>")
					.append("</startPrivateChat>");
			user.send(buffer.toString());
			// The buffer is cleared and reused for the second notice.
			buffer.setLength(0);
			buffer.append("<startPrivateChat ")
					.append(" roomId=\"").append(room.getId()).append("\">")
					.append("<user><![CDATA[").append(user.name).append("]]></user>")
					.append("</startPrivateChat>");
			toUser.send(buffer.toString());
		}
		else
		{
			// A decline is sent only to the user who asked.
			buffer.append("<privateChatDeclined>")
					.append("<fromUser><![CDATA[").append(user.name).append("]]></fromUser>")
					.append("</privateChatDeclined>");
			toUser.send(buffer.toString());
		}
	}

	/**
	 * Unknown names still get a userInfo reply: a placeholder user with zero values, status
	 * offline and the requested name, so the client always receives the same element shape.
	 */
	public void getUserInfo(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		String data;
		FCVideochatUser found = this.userList.findUser(userName);
		if (found != null)
		{
			data = found.getInfo();
		}
		else
		{
            StringBuffer buffer = new StringBuffer();
            buffer.append("<user")
                    .append(" id=\"").append(0).append("\"")
                    .append(" gender=\"").append(0).append("\"")
                    .append(" color=\"").append(0).append("\"")
                    .append(" level=\"").append(0).append("\"")
					.append(" status=\"").append("offline").append("\"")
                    .append(" isAdmin=\"").append(false).append("\"")
                    .append(" isVisible=\"").append(false).append("\"")
                    .append(" loginTime=\"").append(0).append("\"")
                    .append(" isPublishVideo=\"").append(false).append("\"")
                    .append(" isPausedVideo=\"").append(false).append("\"")
                    .append(" isPublishAudio=\"").append(false).append("\"")
                    .append(" ip=\"").append(0).append("\">")
                    .append("<name><![CDATA[")
                    .append(userName)
                    .append("]]></name>")
                    .append("</user>");
			data = buffer.toString();
		}
		user.send("<userInfo>" + data + "</userInfo>");
	}

	public void changeStatus(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String status = FCMap.getStringFromLinkedHashMap("status", map);
		// The status is stored before the broadcast, so the XML and the plugin both carry the new
		// value.
		user.status = status;
		String xml = new StringBuffer("<changeStatus ")
				.append(" userId=\"").append(user.getId()).append("\"")
				.append(" status=\"").append(user.status).append("\" />")
				.toString();
		user.sendSystemMessage(FCSendType.AllUsers, null, xml);
		// if plugin FCVideochatUsersToDb connected
		if (this.pluginUsersToDb != null)
		{
			this.pluginUsersToDb.onUserChangeStatus(user.name, user.status);
		}
	}

	public void changeColor(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String color = FCMap.getStringFromLinkedHashMap("color", map);
		// The new color is stored on the user and broadcast with the user id so clients can update
		// that user's entry.
		user.color = color;
		String xml = new StringBuffer("<changeColor ")
				.append(" userId=\"").append(user.getId()).append("\"")
				.append(" color=\"").append(user.color).append("\" />")
				.toString();
		user.sendSystemMessage(FCSendType.AllUsers, null, xml);
	}

	public void changeAvatar(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String avatar = FCMap.getStringFromLinkedHashMap("avatar", map);
		// Same pattern as changeColor, for the avatar.
		user.avatar = avatar;
		String xml = new StringBuffer("<changeAvatar ")
				.append(" userId=\"").append(user.getId()).append("\"")
				.append(" avatar=\"").append(user.avatar).append("\" />")
				.toString();
		user.sendSystemMessage(FCSendType.AllUsers, null, xml);
	}

	/**
	 * Sends a disableWatch notice with the caller's id and name only to the user named in params;
	 * enableWatch below does the same with an enableWatch element.
	 */
	public void disableWatch(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		String xml = new StringBuffer("<disableWatch ")
				.append(" userId=\"").append(user.getId()).append("\">")
				.append("<name><![CDATA[")
				.append(user.name)
				.append("]]></name>")
				.append("</disableWatch>")
				.toString();
		user.sendSystemMessage(FCSendType.Addressee, userName, xml);
	}

	public void enableWatch(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		String xml = new StringBuffer("<enableWatch ")
				.append(" userId=\"").append(user.getId()).append("\">")
				.append("<name><![CDATA[")
				.append(user.name)
				.append("]]></name>")
				.append("</enableWatch>")
				.toString();
		user.sendSystemMessage(FCSendType.Addressee, userName, xml);
	}

	public void sendPauseVideoInfo(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		// isPausedVideo defaults to true when missing, so a request without the field marks the
		// video as paused.
		user.isPausedVideo = FCMap.getBooleanFromLinkedHashMap("isPausedVideo", map, true);
		String xml = new StringBuffer("<pauseVideoInfo ")
				.append(" userId=\"").append(user.getId()).append("\"")
				.append(" isPausedVideo=\"").append(user.isPausedVideo).append("\" />")
				.toString();
		user.sendSystemMessage(FCSendType.AllUsers, null, xml);
	}

	/**
	 * The status string is passed through unchanged, and the caller's full info goes only to the
	 * named user.
	 */
	public void sendSubscribeInfo(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String status = FCMap.getStringFromLinkedHashMap("status", map);
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		String xml = new StringBuffer("<subscribeInfo ")
				.append(" status=\"").append(status).append("\">")
				.append(user.getInfo())
				.append("</subscribeInfo>")
				.toString();
		user.sendSystemMessage(FCSendType.Addressee, userName, xml);
	}

	public void sendPublishInfo(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		// Both flags default to false, so a field the client leaves out is reported as not
		// publishing.
		user.isPublishVideo = FCMap.getBooleanFromLinkedHashMap("isPublishVideo", map, false);
		user.isPublishAudio = FCMap.getBooleanFromLinkedHashMap("isPublishAudio", map, false);
		String xml = new StringBuffer("<publishInfo ")
				.append(" userId=\"").append(user.getId()).append("\"")
				.append(" isPublishVideo=\"").append(user.isPublishVideo).append("\"")
				.append(" isPublishAudio=\"").append(user.isPublishAudio).append("\" />")
				.toString();
		user.sendSystemMessage(FCSendType.AllUsers, null, xml);
	}
	
	public void getFriendList(FCVideochatUser user)
	{
		String xml = user.getFriendsInfo();
		user.send(xml);
	}

	/**
	 * Adding a friend also removes that name from the block list, so this path never leaves a name
	 * in both lists. Both updated lists are sent to the caller and both files are rewritten.
	 */
	public void addToFriendList(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String name = FCMap.getStringFromLinkedHashMap("name", map);
		String color = FCMap.getStringFromLinkedHashMap("color", map);
		String gender = FCMap.getStringFromLinkedHashMap("gender", map);
		FCUserFriend friend = new FCUserFriend(name, gender, color);
		// A name already in the friend list ends the call before any list is changed, sent or
		// saved.
		if (user.isInFriendList(friend.name)) return;
		// add friend to friend list in memory
		user.addFriend(friend);
		// send friend list to sender
		user.send(user.getFriendsInfo());
		// remove same user from block list in memory
		user.removeBlock(friend.name);
		// send block list to sender
		user.send(user.getBlocksInfo());
		// save friend list on disk
		user.saveFriendList();
		// save block list on disk
		user.saveBlockList();
	}

	/**
	 * Unlike adding, removal changes only the friend list, and saves it before replying.
	 */
	public void removeFromFriendList(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		// remove from friend list in memory
		user.removeFriend(userName);
		// save friend list on disk
		user.saveFriendList();
		// send friend list to sender
		user.send(user.getFriendsInfo());
	}

	public void getBlockList(FCVideochatUser user)
	{
		String xml = user.getBlocksInfo();
		user.send(xml);
	}

	/**
	 * The mirror image of addToFriendList: blocking a name removes it from the friend list, and
	 * both lists are sent and saved.
	 */
	public void addToBlockList(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String name = FCMap.getStringFromHashMap("name", map);
		String color = FCMap.getStringFromHashMap("color", map);
		String gender = FCMap.getStringFromHashMap("gender", map);
		FCUserBlock block = new FCUserBlock(name, gender, color);
		// A name already blocked ends the call with nothing changed or saved.
		if (user.isInBlockList(block.name)) return;
		// add to block list in memory
		user.addBlock(block);
		// send block list to sender
		user.send(user.getBlocksInfo());
		// remove user from friend list in memory
		user.removeFriend(block.name);
		// send friend list to sender
		user.send(user.getFriendsInfo());
		// save friend list on disk
		user.saveFriendList();
		// save block list on disk
		user.saveBlockList();
	}

	/**
	 * Changes only the block list, saving it before replying.
	 */
	public void removeFromBlockList(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		// remove from block list in memory
		user.removeBlock(userName);
		// save block list on disk
		user.saveBlockList();
		// send block list to sender
		user.send(user.getBlocksInfo());
	}

	/**
	 * Sends startRecordVideo to the user named in params, with the caller's name in forUser; an
	 * unknown name is ignored.
	 */
	public void startRecordVideo(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		// get publisher
		FCVideochatUser publisher = this.userList.findUser(userName);
		if (publisher != null)
		{
			String xml = new StringBuffer("<startRecordVideo>")
					.append("<forUser><![CDATA[").append(user.name).append("]]></forUser>")
					.append("</startRecordVideo>")
					.toString();
			publisher.send(xml);
		}
	}

	public void stopRecordVideo(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		// Same lookup and message shape as startRecordVideo, with a stopRecordVideo element.
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		// get publisher
		FCVideochatUser publisher = this.userList.findUser(userName);
		if (publisher != null)
		{
			String xml = new StringBuffer("<stopRecordVideo>")
					.append("<forUser><![CDATA[").append(user.name).append("]]></forUser>")
					.append("</stopRecordVideo>")
					.toString();
			publisher.send(xml);
		}
	}

	/**
	 * Sends the saved file name to the user named in params, with the caller's name in forUser;
	 * nothing happens when that user is not found.
	 */
	public void notifyVideoSaved(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		String fileName = FCMap.getStringFromLinkedHashMap("fileName", map);
		// get subscriber
		FCVideochatUser subscriber = this.userList.findUser(userName);
		if (subscriber != null)
		{
			String xml = new StringBuffer("<notifyVideoSaved>")
					.append("<forUser><![CDATA[").append(user.name).append("]]></forUser>")
					.append("<file><![CDATA[").append(fileName).append("]]></file>")
					.append("</notifyVideoSaved>")
					.toString();
			subscriber.send(xml);
		}
	}

	/**
	 * Notifies the kicked user, removes them from every room and tells each room, records the kick
	 * with the history plugin, rebroadcasts the room list and finally calls onLogout on the kicked
	 * user.
	 */
	public void kickUser(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName  = FCMap.getStringFromLinkedHashMap("userName", map);
		String adminName = FCMap.getStringFromLinkedHashMap("adminName", map);
		// find user in all users
		FCVideochatUser kickedUser = this.userList.findUser(userName);
		// An unknown name ends the call before any message is sent.
		if (kickedUser == null) return;
		// prepare admin name
		if (adminName.equals("")) adminName = user.name;
		// adminName from params can set the name shown to users; when empty it falls back to the
		// caller.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<youKicked>")
				.append("<admin><![CDATA[")
				.append(adminName)
				.append("]]></admin>")
				.append("</youKicked>");
		// send message for client
		user.sendSystemMessage(FCSendType.Addressee, userName, buffer.toString());
		// find all rooms contain this user
		CopyOnWriteArrayList<FCRoom> rooms = this.roomList.getAllRoomsForUser(userName);
		// send message about this for all room users
		ListIterator<FCRoom> i = rooms.listIterator();
		// getAllRoomsForUser returns a CopyOnWriteArrayList, whose iterator walks a snapshot, so
		// removing the user from rooms inside the loop does not disturb the iteration.
		while (i.hasNext())
		{
			FCRoom one = i.next();
			// One buffer is cleared and refilled for each room's userKicked notice.
			buffer.setLength(0);
			buffer.append("<userKicked ")
					.append(" roomId=\"").append(one.getId()).append("\">")
					.append("<user><![CDATA[")
					.append(userName)
					.append("]]></user>")
					.append("<admin><![CDATA[")
					.append(adminName)
					.append("]]></admin>")
					.append("</userKicked>");
			// remove from room
			this.roomList.removeUserFromRoom(one.getId(), kickedUser.getId());
			// send message to all room users
			one.sendToAllUsers(buffer.toString());
		}
		// if plugin FCVideochatHistoryToDb connected
		if (this.pluginHistoryToDb != null)
		{
			LinkedHashMap<String, String> kickParams = new LinkedHashMap<String, String>();
			// The history entry records the caller as admin even when adminName was given.
			kickParams.put("adminName", user.name);
			kickParams.put("userName", userName);
			kickParams.put("userIp", kickedUser.ip);
			this.pluginHistoryToDb.onKick(kickParams);
		}
		// send new rooms list
		user.sendSystemMessage(FCSendType.AllUsers, null, this.roomList.getAll());
		// call onLogout to finish user activity
		kickedUser.onLogout();
	}

	/**
	 * Bans an online user by name, ip or cookie. It notifies them, removes them from every room,
	 * rebroadcasts the room list and records the ban with history. For name and ip bans it also
	 * logs the user out and stores a timed ban on disk.
	 */
	public void banUser(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String userName = FCMap.getStringFromLinkedHashMap("userName", map);
		String type     = FCMap.getStringFromLinkedHashMap("type", map);
		// time is in minutes, as the banMinutes history key shows, and defaults to 0.
		Integer time    = FCMap.getIntegerFromLinkedHashMap("time", map, 0);
		// find user in all users
		FCVideochatUser bannedUser = this.userList.findUser(userName);
		if (bannedUser == null) return;
		// send message to banned user
		StringBuffer buffer = new StringBuffer();
		buffer.append("<youBanned><admin><![CDATA[")
				.append(user.name)
				.append("]]></admin></youBanned>");
		bannedUser.send(buffer.toString());
		// A cookie ban only reaches the client, as setCookieBan with the duration; it is never
		// added to banList.
		if (type.equals("cookie"))
		{
			buffer.setLength(0);
			buffer.append("<setCookieBan time=\"")
					.append(time)
					.append("\"/>");
			bannedUser.send(buffer.toString());
		}
		// find all rooms contain this user
		CopyOnWriteArrayList<FCRoom> rooms = this.roomList.getAllRoomsForUser(userName);
		// send message about this for all room users
		ListIterator<FCRoom> i = rooms.listIterator();
		while (i.hasNext())
		{
			FCRoom one = i.next();
			buffer.setLength(0);
			buffer.append("<userBanned roomId=\"")
					.append(one.getId())
					.append("\">")
					.append("<user><![CDATA[")
					.append(bannedUser.name)
					.append("]]></user>")
					.append("<admin><![CDATA[")
					.append(user.name)
					.append("]]></admin>")
					.append("</userBanned>");
			// remove from room
			this.roomList.removeUserFromRoom(one.getId(), bannedUser.getId());
			// send message to all room users
			one.sendToAllUsers(buffer.toString());
		}
		// send new rooms list
		user.sendSystemMessage(FCSendType.AllUsers, null, this.roomList.getAll());
		// define type, ban value
		String typeValue = "";
		String banValue  = "";
		// typeValue is the value stored in the ban: the user name for name bans, the connection IP
		// for ip bans. Cookie bans leave it empty but set banValue to the name, so history still
		// records what was banned.
		if (type.equals("name"))
		{
			typeValue = userName;
			banValue = typeValue;
		}
		else if (type.equals("ip"))
		{
			typeValue = bannedUser.ip;
			banValue = typeValue;
		}
		else if (type.equals("cookie"))
		{
			banValue = userName;
		}
		// if plugin FCVideochatHistoryToDb connected
		if (this.pluginHistoryToDb != null)
		{
			LinkedHashMap<String, String> banParams = new LinkedHashMap<String, String>();
			banParams.put("adminName", user.name);
			banParams.put("userName", userName);
			banParams.put("userIp", bannedUser.ip);
			banParams.put("banType", type);
			banParams.put("banValue", banValue);
			banParams.put("banMinutes", String.valueOf(time));
			this.pluginHistoryToDb.onBan(banParams);
		}
		// banned user must logout
		if (typeValue.equals("")) return;
		// Only name and ip bans reach this point; a cookie or unknown type returned just above,
		// with no logout and no stored ban.
		bannedUser.onLogout();
		// create banned user object
		Long endAt = FCDate.getTimestamp() + 60000L * time;
		// Minutes become timestamp offsets at 60000 per minute: time 30 gives an endAt 1,800,000
		// past the current timestamp, and time 0 gives an end at the current moment.
		FCBanUser ban = new FCBanUser(type, typeValue, user.name, endAt);
		// add this ban user to ban list
		this.banList.add(ban);
		// save ban list to file
		this.saveBansUsers();
	}

	/**
	 * Passes the enable value as given, inside CDATA, to the named user together with the caller's
	 * name; nothing is sent when the name is unknown.
	 */
	public void blockVideo(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String name     = FCMap.getStringFromLinkedHashMap("name", map);
		String enable   = FCMap.getStringFromLinkedHashMap("enable", map);
		// find user in all users
		FCVideochatUser toBlock = this.userList.findUser(name);
		if (toBlock == null) return;
		// send message to blocked user
		StringBuffer buffer = new StringBuffer();
		buffer.append("<blockVideo>")
				.append("<enable><![CDATA[")
				.append(enable)
				.append("]]></enable>")
				.append("<admin><![CDATA[")
				.append(user.name)
				.append("]]></admin>")
				.append("</blockVideo>");
		toBlock.send(buffer.toString());
	}

	/**
	 * Admin console login. Only a name whose checkIsAdmin level is 0 can pass, either with the
	 * stored password or with a crypted login that decrypts to [INTEGRATED_MODE].
	 */
	public void adminLogin(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String crypt = FCMap.getStringFromLinkedHashMap("crypt", map);
		if (crypt.length() > 0)
		{
			// a crypted login takes its password from crypt alone
			map.remove("password");
			// As in login, the plain password was removed first, so a crypted login takes its
			// password only from what decryption provides.
			FCXorCrypter.decryptParams(crypt, map);
		}
		String name      = FCMap.getStringFromLinkedHashMap("name", map);
		String password  = FCMap.getStringFromLinkedHashMap("password", map);
		// find admin level
		user.adminLevel = this.adminList.checkIsAdmin(name);
		// Starts as ACCESS_DENIED and is cleared only on success; user.adminLevel has already been
		// overwritten above even when the login fails.
		String error = "ACCESS_DENIED";
		if (user.adminLevel == 0 && (this.adminList.checkPassword(name, password) || (crypt.length() > 0 && password.equals("[INTEGRATED_MODE]"))))
		{
			// save level and other settings in user object
			error = "";
			// Unlike login, this path runs no ban or name-taken checks.
			user.name     = name;
			user.isLoggedIn     = true;
			user.isAdmin   = true;
			user.isAdminConsoleLoggedIn = true;
		}
		FCLog.write("admin_auth end");
		user.send("<adminLogin error=\"" + error + "\" />");
	}

	/**
	 * Uses the same element shape as sendMessage, with roomId all, toUser [all] and fromUser 0. It
	 * is timed with System.currentTimeMillis instead of FCDate and has no userInfo block.
	 */
	public void adminSendSystemMessage(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String msg = FCMap.getStringFromLinkedHashMap("msg", map);
		String xml = new StringBuffer()
				.append("<message roomId=\"all\"")
				.append(" time=\"").append(System.currentTimeMillis()).append("\"")
				.append(" isPersonal=\"false\" nameColor=\"0xff0000\">")
				.append("<toUser><![CDATA[[all]]]></toUser>")
				.append("<fromUser><![CDATA[0]]></fromUser>")
				.append("<content><![CDATA[").append(msg).append("]]></content>")
				.append("</message>")
				.toString();
		user.sendSystemMessage(FCSendType.AllUsers, null, xml);
	}

	public void adminGetRoomList(FCVideochatUser user)
	{
		user.send( this.roomList.getAll() );
	}

	/**
	 * Unlike createNewRoom, the id comes from the client and the room is saved to disk. An id
	 * already in use leaves the existing room as it is, yet the caller still gets roomCreated and
	 * everyone gets the room list.
	 */
	public void adminCreateNewRoom(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String roomId        = FCMap.getStringFromLinkedHashMap("roomId", map);
		String name          = FCMap.getStringFromLinkedHashMap("name", map);
		Integer maxUsers     = FCMap.getIntegerFromLinkedHashMap("maxUsers", map, -1);
		String description   = FCMap.getStringFromLinkedHashMap("description", map);
		String password      = FCMap.getStringFromLinkedHashMap("password", map);
		Boolean isPrivate    = FCMap.getBooleanFromLinkedHashMap("isPrivate", map, false);
		FCRoom exists = this.roomList.getRoom(roomId);
		if (exists == null)
		{
			FCRoom newRoom = new FCRoom(roomId);
			newRoom.setModule(this);
			newRoom.name         = name;
			newRoom.maxUsers     = maxUsers;
			newRoom.description  = description;
			newRoom.password     = password;
			newRoom.isPrivate    = isPrivate;
			// Rooms created here have an empty creator, whereas createNewRoom stores the caller's
			// name.
			newRoom.creator      = "";
			this.roomList.addRoom(newRoom);
			// save room list
			this.saveRoomList();
		}
		// answer user result
		user.send("<roomCreated />");
		// send rooms list to all
		user.sendSystemMessage(FCSendType.AllUsers, null, this.roomList.getAll());
	}

	/**
	 * Every field is overwritten from params, so an omitted maxUsers becomes -1 (unlimited) and an
	 * omitted isPrivate becomes false. An unknown id changes nothing but still gets roomUpdated.
	 */
	public void adminUpdateRoom(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String roomId        = FCMap.getStringFromLinkedHashMap("roomId", map);
		String name          = FCMap.getStringFromLinkedHashMap("name", map);
		Integer maxUsers     = FCMap.getIntegerFromLinkedHashMap("maxUsers", map, -1);
		String description   = FCMap.getStringFromLinkedHashMap("description", map);
		String password      = FCMap.getStringFromLinkedHashMap("password", map);
		Boolean isPrivate    = FCMap.getBooleanFromLinkedHashMap("isPrivate", map, false);
		FCRoom room = this.roomList.getRoom(roomId);
		if (room != null)
		{
			room.name         = name;
			room.maxUsers     = maxUsers;
			room.description  = description;
			room.password     = password;
			room.isPrivate    = isPrivate;
			// save room list
			this.saveRoomList();
		}
		// answer user result
		user.send("<roomUpdated />");
		// send rooms list to all
		user.sendSystemMessage(FCSendType.AllUsers, null, this.roomList.getAll());
	}

	public void adminDeleteRoom(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String roomId = FCMap.getStringFromLinkedHashMap("roomId", map);
		// The file is written only when removeRoom reports a removal, using getAllExcept with the
		// deleted id.
		if (this.roomList.removeRoom(roomId))
		{
			FCFile.saveFile(this.config.getFileRooms(), this.roomList.getAllExcept(roomId));
		}
		// answer user result
		user.send("<roomDeleted />");
		// send rooms list to all
		user.sendSystemMessage(FCSendType.AllUsers, null, this.roomList.getAll());
	}

	public void adminGetAdminList(FCVideochatUser user)
	{
		user.send( this.adminList.getAll() );
	}

	/**
	 * Generates a fresh id on every call; this method does not check the name against existing
	 * admins.
	 */
	public void adminCreateNewAdmin(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String name         = FCMap.getStringFromLinkedHashMap("name", map);
		String password     = FCMap.getStringFromLinkedHashMap("password", map);
		String description  = FCMap.getStringFromLinkedHashMap("description", map);
		Integer level       = FCMap.getIntegerFromLinkedHashMap("level", map, 0);
		// add new, but first generate unique admin id
		String adminId = this.adminList.generateAdminId();
		FCAdmin admin = new FCAdmin(adminId, name, password, level, description);
		this.adminList.addAdmin(admin);
		// save admin list
		this.saveAdminList();
		// answer user result
		user.send("<adminCreated />");
	}

	public void adminUpdateAdmin(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		// The admin is found by oldName, so a rename sends the current name as oldName and the new
		// one as newName; level defaults to 0 when omitted.
		String oldName      = FCMap.getStringFromLinkedHashMap("oldName", map);
		String newName      = FCMap.getStringFromLinkedHashMap("newName", map);
		String password     = FCMap.getStringFromLinkedHashMap("password", map);
		String description  = FCMap.getStringFromLinkedHashMap("description", map);
		Integer level       = FCMap.getIntegerFromHashMap("level", map, 0);
		FCAdmin admin = this.adminList.findAdmin(oldName);
		if (admin != null)
		{
			admin.name         = newName;
			admin.password     = password;
			admin.description  = description;
			admin.level        = level;
			// save admin list
			this.saveAdminList();
		}
		// answer user result
		user.send("<adminUpdated />");
	}

	public void adminDeleteAdmin(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		// Removal is by the found admin's id; an unknown name changes nothing but still gets
		// adminDeleted.
		String name = FCMap.getStringFromLinkedHashMap("name", map);
		FCAdmin admin = this.adminList.findAdmin(name);
		if (admin != null)
		{
			this.adminList.removeAdmin(admin.getId());
			// save admin list
			this.saveAdminList();
		}
		// answer user result
		user.send("<adminDeleted />");
	}

	public void adminGetIrb(FCVideochatUser user)
	{
		// Sends user bans and IP range bans together in one reply.
		user.send( this.banList.getInfoBansAll() );
	}

	public void adminCreateIrb(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String banId       = FCMap.getStringFromLinkedHashMap("banId", map);
		String fromIp      = FCMap.getStringFromLinkedHashMap("fromIp", map);
		String toIp        = FCMap.getStringFromLinkedHashMap("toIp", map);
		String description = FCMap.getStringFromLinkedHashMap("description", map);
		// Both ends of the range must be non-empty, otherwise nothing is stored but banCreated is
		// still sent. The ban id comes from the client.
		if (!fromIp.equals("") && !toIp.equals(""))
		{
			FCBanIpRange ban = new FCBanIpRange(fromIp, toIp, description);
			ban.setId(banId);
			this.banList.addIrb(ban);
			// save bans to file
			this.saveBansIpRanges();
		}
		// answer user result
		user.send("<banCreated />");
	}

	public void adminUpdateIrb(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String banId       = FCMap.getStringFromHashMap("banId", map);
		String fromIp      = FCMap.getStringFromHashMap("fromIp", map);
		String toIp        = FCMap.getStringFromHashMap("toIp", map);
		String description = FCMap.getStringFromHashMap("description", map);
		// Only an existing range is changed and saved; an unknown id still gets banUpdated.
		FCBanIpRange ban = this.banList.getIrb(banId);
		if (ban != null)
		{
			ban.fromIp      = fromIp;
			ban.toIp        = toIp;
			ban.description = description;
			// save bans to file
			this.saveBansIpRanges();
		}
		// answer user result
		user.send("<banUpdated />");
	}

	public void adminDeleteIrb(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String banId = FCMap.getStringFromHashMap("banId", map);
		// Only the IP range file is rewritten here; adminDeleteBanUser calls the same removeBan
		// but rewrites the user ban file instead.
		this.banList.removeBan(banId);
		// save bans to file
		this.saveBansIpRanges();
		// answer user result
		user.send("<banDeleted />");
	}

	/**
	 * For both the name and ip types, the banned value is read from the name key. Any other type
	 * returns without any reply.
	 */
	public void adminCreateBanUser(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String banId       = FCMap.getStringFromHashMap("banId", map);
		String userName    = FCMap.getStringFromLinkedHashMap("name", map);
		String type        = FCMap.getStringFromLinkedHashMap("type", map);
		Long endAt         = FCMap.getLongFromLinkedHashMap("endAt", map, 0L);
		Integer time       = FCMap.getIntegerFromLinkedHashMap("time", map, 0);
		String admin       = FCMap.getStringFromLinkedHashMap("admin", map);
		String description = FCMap.getStringFromLinkedHashMap("description", map);
		// define type value
		String typeValue = "";
		if (type.equals("name"))
		{
			typeValue = userName;
		}
		else if (type.equals("ip"))
		{
			typeValue = userName;
		}
		// unknown ban type
		if (typeValue.equals("")) return;
		// no end time given, compute it from minutes
		if (endAt == 0) 
		{
			// An explicit endAt wins. With endAt 0 and time 60, the ban ends 3,600,000 after the
			// current timestamp.
			endAt = FCDate.getTimestamp() + 60000L * time;
		}
		FCBanUser ban = new FCBanUser(type, typeValue, admin, endAt);
		ban.setId(banId);
		ban.description = description;
		this.banList.add(ban);
		// save ban list to file
		this.saveBansUsers();
		// answer user result
		user.send("<banCreated />");
	}

	/**
	 * Unlike adminCreateBanUser, endAt is always recomputed from time, so an update with time 0
	 * sets the end to the current moment.
	 */
	public void adminUpdateBanUser(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String banId       = FCMap.getStringFromHashMap("banId", map);
		String userName    = FCMap.getStringFromHashMap("name", map);
		String type        = FCMap.getStringFromHashMap("type", map);
		Integer time       = FCMap.getIntegerFromHashMap("time", map, 0);
		String admin       = FCMap.getStringFromHashMap("admin", map);
		String description = FCMap.getStringFromHashMap("description", map);
		// define type value
		String typeValue = "";
		if (type.equals("name"))
		{
			typeValue = userName;
		}
		else if (type.equals("ip"))
		{
			typeValue = userName;
		}
		// unknown ban type
		if (typeValue.equals("")) return;
		long endAt = FCDate.getTimestamp() + 60000L * time;
		// An unknown ban id changes nothing but still gets banUpdated.
		FCBanUser ban = this.banList.get(banId);
		if (ban != null)
		{
			ban.type        = type;
			ban.user        = typeValue;
			ban.admin       = admin;
			ban.description = description;
			ban.endAt      = endAt;
			// save ban list to file
			this.saveBansUsers();
		}
		// answer user result
		user.send("<banUpdated />");
	}

	public void adminDeleteBanUser(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String banId = FCMap.getStringFromLinkedHashMap("banId", map);
		// Only the user ban file is rewritten after removal.
		this.banList.removeBan(banId);
		// save bans to file
		this.saveBansUsers();
		// answer user result
		user.send("<banDeleted />");
	}

	public void startModeration(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
        if (this.pluginPremoderation == null) return;
        String roomId    = FCMap.getStringFromLinkedHashMap("roomId", map);
        String answer    = this.pluginPremoderation.startModeration(roomId, user.name);
        // A non-empty answer from the plugin means the room could not be taken for moderation; the
        // text goes to the caller inside roomIsAlreadyModerated. An empty answer sends nothing.
        if (answer.length() > 0)
        {
            StringBuffer buffer = new StringBuffer("<roomIsAlreadyModerated roomId=\"")
                    .append(roomId)
                    .append("\">")
                    .append("<![CDATA[")
                    .append(answer)
                    .append("]]>")
                    .append("</roomIsAlreadyModerated>");
            user.send(buffer.toString());
        }
    }

    public void stopModeration(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
        if (this.pluginPremoderation == null) return;
		String roomId = FCMap.getStringFromLinkedHashMap("roomId", map);
		// Does nothing when premoderation is disabled; otherwise the plugin is given the room and
		// the caller's name.
		this.pluginPremoderation.stopModeration(roomId, user.name);
    }

	public void createVoteToKick(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		if (this.pluginVoteToKick == null) return;
		String roomId       = FCMap.getStringFromLinkedHashMap("roomId", map);
		String kickedUser   = FCMap.getStringFromLinkedHashMap("kickedUser", map);
		String message      = FCMap.getStringFromLinkedHashMap("message", map);
		int timeLimit       = FCMap.getIntegerFromLinkedHashMap("timeLimit", map, 0);
		// A timeLimit of 0 or less, including a missing one, creates nothing. The vote is created
		// before the room lookup, so an unknown room still gets a vote but no announcement.
		if (timeLimit > 0)
		{
			int voteId      = this.pluginVoteToKick.createVoting(kickedUser, user.name, timeLimit);
			FCRoom room   = this.roomList.getRoom(roomId);
			if (room != null)
			{
				StringBuffer buffer = new StringBuffer( "<voteToKick>" )
						.append("<voteId>")
						.append(voteId)
						.append("</voteId>")
						.append("<kickedUser><![CDATA[")
						.append(kickedUser)
						.append("]]></kickedUser>")
						.append("<userInitiator><![CDATA[")
						.append(user.name)
						.append("]]></userInitiator>")
						.append("<message><![CDATA[")
						.append(message)
						.append("]]></message>")
						.append("</voteToKick>");
				room.sendToAllUsers( buffer.toString() );
			}
		}
	}

	public void addVote(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		if (this.pluginVoteToKick == null) return;
		int voteId = FCMap.getIntegerFromLinkedHashMap("voteId", map, 0);
		String answer = FCMap.getStringFromLinkedHashMap("answer", map);
		// voteId defaults to 0 when missing, and the answer string is passed to the plugin
		// unchanged.
		this.pluginVoteToKick.addVote(voteId, answer);
	}
	
	public void alive(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		// Records the time of the caller's latest keep-alive request on the user object.
		user.lastQuery = System.currentTimeMillis();
	}
	
	public void settingsGetPropertyList(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		// reply names the root element of the response; it defaults to settings.
		String reply = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "settings";
		}
		user.send(this.properties.getInfo(reply));
	}
	
	public void settingsSetPropertyList(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "settings";
		}
		// Every map entry, reply included, is written as a property through String.valueOf, then
		// saved once. An empty reply gives the answer <settings>success</settings>.
		for (String name : map.keySet())
		{
			this.properties.setProperty(name, String.valueOf(map.get(name)));
		}
		this.properties.save();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(reply).append(">").append("success").append("</").append(reply).append(">");
		user.send(buffer.toString());
	}

	public void videoPresetGetList(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply          = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "videoPresets";
		}
		// isCustomFormat defaults to false and is passed to getPresetList together with the reply
		// element name.
		Boolean isCustom = FCMap.getBooleanFromLinkedHashMap("isCustomFormat", map, false);
		user.send(this.videoPresets.getPresetList(reply, isCustom));
	}
	
	public void createVideoPreset(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "videoPresetsCreate";
		}
		// Every field of the preset comes from params as a string, unconverted; the presets file
		// is saved right after the add.
		FCVideoPreset preset = new FCVideoPreset();
		preset.name          = FCMap.getStringFromLinkedHashMap("name", map);
		preset.fps           = FCMap.getStringFromLinkedHashMap("fps", map);         
		preset.bandwidth     = FCMap.getStringFromLinkedHashMap("bandwidth", map);         
		preset.quality       = FCMap.getStringFromLinkedHashMap("quality", map);         
		preset.audioRate     = FCMap.getStringFromLinkedHashMap("audioRate", map);         
		this.videoPresets.addPreset(preset);
		this.videoPresets.save();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(reply).append(">").append("preset added").append("</").append(reply).append(">");
		user.send(buffer.toString());
	}
	
	public void updateVideoPreset(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "videoPresetsUpdate";
		}
		// A new preset object is built from this request alone and handed to setPreset, then the
		// presets file is saved.
		FCVideoPreset preset = new FCVideoPreset();
		preset.name          = FCMap.getStringFromLinkedHashMap("name", map);
		preset.fps           = FCMap.getStringFromLinkedHashMap("fps", map);
		preset.bandwidth     = FCMap.getStringFromLinkedHashMap("bandwidth", map);
		preset.quality       = FCMap.getStringFromLinkedHashMap("quality", map);
		preset.audioRate     = FCMap.getStringFromLinkedHashMap("audioRate", map);
		this.videoPresets.setPreset(preset);
		this.videoPresets.save();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(reply).append(">").append("preset updated").append("</").append(reply).append(">");
		user.send(buffer.toString());
	}
	
	public void deleteVideoPreset(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "videoPresetsDelete";
		}
		String name = FCMap.getStringFromLinkedHashMap("name", map);
		// Deletion is by name, followed by saving the presets file.
		this.videoPresets.deletePreset(name);
		this.videoPresets.save();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(reply).append(">").append("preset deleted").append("</").append(reply).append(">");
		user.send(buffer.toString());
	}
	
	public void filterGetList(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply           = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "filters";
		}
		// Works like videoPresetGetList, with filters as the default element name.
		Boolean isCustom = FCMap.getBooleanFromLinkedHashMap("isCustomFormat", map, false);
		user.send(this.filters.getFilterList(reply, isCustom));
	}
	
	public void createFilter(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "filtersCreate";
		}
		// ignoreCase defaults to false; the other fields are taken from params as strings, and the
		// filters file is saved after the add.
		FCFilter filter = new FCFilter();
		filter.key             = FCMap.getStringFromLinkedHashMap("key", map);
		filter.replace         = FCMap.getStringFromLinkedHashMap("replace", map);
		filter.ignoreCase      = FCMap.getBooleanFromLinkedHashMap("ignoreCase", map, false);
		filter.description     = FCMap.getStringFromLinkedHashMap("description", map);
		this.filters.addFilter(filter);
		this.filters.save();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(reply).append(">").append("filter added").append("</").append(reply).append(">");
		user.send(buffer.toString());
	}
	
	public void updateFilter(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "filtersUpdate";
		}
		// A new filter object is built from this request alone and passed to setFilter before
		// saving.
		FCFilter filter = new FCFilter();
		filter.key             = FCMap.getStringFromLinkedHashMap("key", map);
		filter.replace         = FCMap.getStringFromLinkedHashMap("replace", map);
		filter.ignoreCase      = FCMap.getBooleanFromLinkedHashMap("ignoreCase", map, false);
		filter.description     = FCMap.getStringFromLinkedHashMap("description", map);
		this.filters.setFilter(filter);
		this.filters.save();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(reply).append(">").append("filter updated").append("</").append(reply).append(">");
		user.send(buffer.toString());
	}
	
	public void deleteFilter(FCVideochatUser user, LinkedHashMap<String, Object> map)
	{
		String reply = FCMap.getStringFromLinkedHashMap("reply", map);
		// set default reply
		if (reply.length() == 0)
		{
			reply = "filtersDelete";
		}
		String key = FCMap.getStringFromLinkedHashMap("key", map);
		// Deletion is by key, followed by saving the filters file and confirming with the reply
		// element.
		this.filters.deleteFilter(key);
		this.filters.save();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(reply).append(">").append("filter deleted").append("</").append(reply).append(">");
		user.send(buffer.toString());
	}
}
