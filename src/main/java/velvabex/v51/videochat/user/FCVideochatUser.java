/*
 * Holds one videochat client's session state (profile fields, flags, friend and block lists) and
 * turns it into XML strings that go back to this client through send or out to others through the
 * module's user and room lists. sendSystemMessage picks the recipients for a broadcast by
 * FCSendType. onLogout saves the lists to files named from the user's name, announces that
 * publishing and watching ended, removes the user from rooms and then resets the fields to guest
 * values. The saving has to happen before name is blanked, because both file paths are built from
 * name.
 */
package velvabex.v51.videochat.user;

import velvabex.v51.common.user.FCBaseUser;
import velvabex.v51.common.utils.FCFile;
import velvabex.v51.videochat.FCSendType;
import velvabex.v51.videochat.FCVideochatModule;
import velvabex.v51.videochat.room.FCRoom;

import java.util.Vector;

public class FCVideochatUser extends FCBaseUser {

    /**
     * Set false by onLogout; getFriendsInfo in other users reports this user as online only while
     * this is true and isVisible is true.
     */
    public boolean isLoggedIn = false;

    /**
     * Friends keyed by name; addFriend keeps names unique, and getFriendsInfo turns the list into
     * XML both for the client and for the saved file.
     */
    private Vector<FCUserFriend> friendList = new Vector<>();
    /**
     * Blocked users keyed by name, kept unique by addBlock and serialized by getBlocksInfo.
     */
    private Vector<FCUserBlock> blockList = new Vector<>();

    public String password = "";
    public String gender = "";
    /**
     * onLogout restores the defaults from password through isVisible, except color, avatar and
     * status, which keep their last values.
     */
    public String level = "guest";
    public String color = "0000FF";
    public String avatar = "none";
    public String status = "online";
    public boolean isPublishVideo = false;
    public boolean isPausedVideo = false;
    public boolean isPublishAudio = false;
    public boolean isAdmin = false;
    /**
     * -1 is the value used for a non-admin, both here and after onLogout.
     */
    public int adminLevel = -1;
    public boolean isVisible = true;

    public long loginTime = 0;
    public String ip = "";
    public String photo = "";
    public String photoModeImage = "";

    // ADMIN AND ADMIN _CONSOLE
    public boolean isAdminConsoleLoggedIn = false;

    // Time of the last client query
    public long lastQuery = 0;

    // Reference to the videochat module
    private FCVideochatModule module;

    /**
     * module is used by every event and save method to reach the user list, room list, config and
     * premoderation plugin.
     */
    public FCVideochatUser(String id, FCVideochatModule module) {
        super(id);
        this.module = module;
    }

    /////////////////////////////////////////////////////////
    //	 INFO
    /////////////////////////////////////////////////////////

    public String getInfo() {
        // Scalar fields become attributes of one user element, while name, photo and
        // photoModeImage go into CDATA child elements.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<user");
        buffer.append(" id=\"").append(getId()).append("\"");
        buffer.append(" gender=\"").append(gender).append("\"");
        buffer.append(" level=\"").append(level).append("\"");
        buffer.append(" ip=\"").append(ip).append("\"");
        buffer.append(" color=\"").append(color).append("\"");
        buffer.append(" status=\"").append(status).append("\"");
        buffer.append(" loginTime=\"").append(loginTime).append("\"");
        buffer.append(" avatar=\"").append(avatar).append("\"");
        buffer.append(" isPublishVideo=\"").append(isPublishVideo).append("\"");
        buffer.append(" isPausedVideo=\"").append(isPausedVideo).append("\"");
        buffer.append(" isPublishAudio=\"").append(isPublishAudio).append("\"");
        buffer.append(" isAdmin=\"").append(isAdmin).append("\"");
        buffer.append(" adminLevel=\"").append(adminLevel).append("\"");
        buffer.append(" isVisible=\"").append(isVisible).append("\"");
        buffer.append(" >");
        buffer.append("<name><![CDATA[").append(name).append("]]></name>");
        buffer.append("<photo><![CDATA[").append(photo).append("]]></photo>");
        buffer.append("<photoModeImage><![CDATA[").append(photoModeImage).append("]]></photoModeImage>");
        buffer.append("</user>");
        return buffer.toString();
    }

    /////////////////////////////////////////////////////////
    //	 EVENTS
    /////////////////////////////////////////////////////////

    // Send system message
    public void sendSystemMessage(FCSendType sendType, String addresseeId, String xml) {
        // addresseeId is a room id for RoomUsers and RoomAdmins, a user id for Addressee, and
        // unused for AllUsers; an unknown room id means nothing is sent.
        FCRoom room = null;
        switch (sendType) {
            case AllUsers: module.getUserList().sendToAll(xml);
                break;
            case RoomUsers:
                room = module.getRoomList().getRoom(addresseeId);
                if (room != null) room.sendToAllUsers(xml);
                break;
            case RoomAdmins:
                room = module.getRoomList().getRoom(addresseeId);
                if (room != null) room.sendToAllAdmins(xml);
                break;
            case Addressee: module.getUserList().sendToUser(addresseeId, xml);
                break;
            default:
                break;
        }
    }

    // Client connection event
    public void onConnect() {
        // Marks the connection time as the client's latest query.
        lastQuery = System.currentTimeMillis();
        int numClients = module.getUserList().getLength();
        // Goes only to this client, carrying its id and the module's current user count.
        send(new StringBuffer("<connect clientId=\"").append(getId()).append("\" numClients=\"").append(numClients).append("\" />").toString());
    }

    // Client disconnection event
    public void onDisconnect() {

    }

    // Client login event
    public void onLogin(String error) {
        // Reply to this client after a login attempt; error is written into the attribute as
        // given, and serverTime is the current time in epoch milliseconds.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<login ");
        buffer.append("error=\"").append(error).append("\"");
        buffer.append(" isAdmin=\"").append(isAdmin).append("\"");
        buffer.append(" adminLevel=\"").append(adminLevel).append("\"");
        buffer.append(" serverTime=\"").append(System.currentTimeMillis()).append("\" />");
        send(buffer.toString());
    }

    // User logout event
    public void onLogout() {
        // Save friend and block lists
        if (!isAdminConsoleLoggedIn) {
            // Admin console sessions skip saving; the file paths come from name, which is still
            // set here.
            saveFriendList();
            saveBlockList();
        }
        // Notify premoderation plugin about admin leaving
        if (isAdmin && module.getPluginPremoderation() != null) {
            // Runs while name still holds the admin's name.
            module.getPluginPremoderation().onAdminDisconnect(name);
        }
        // Announce that publishing stopped
        StringBuffer buffer = new StringBuffer();
        // Always announces both streams as stopped, whatever the flags held before.
        buffer.append("<publishInfo userId=\"").append(getId()).append("\" isPublishVideo=\"false\" isPublishAudio=\"false\" />");
        sendSystemMessage(FCSendType.AllUsers, null, buffer.toString());
        // Stop watching video streams
        buffer.setLength(0);
        buffer.append("<subscribeInfo status=\"end_watch\">");
        // getInfo still carries the fields from before the reset, so receivers can tell who
        // stopped watching.
        buffer.append(getInfo());
        buffer.append("</subscribeInfo>");
        sendSystemMessage(FCSendType.AllUsers, null, buffer.toString());
        // Remove from all rooms
        module.getRoomList().removeUserFromAllRooms(getId());
        // Send rooms info
        sendSystemMessage(FCSendType.AllUsers, null, module.getRoomList().getAll());
        // Clear data
        isLoggedIn = false;
        // isLoggedIn was set false just above, so users who list this name as a friend get a
        // refreshed list that shows it as offline.
        module.getUserList().onClientEnterLeaveRoom(name);
        // The name is kept here because it is blanked two lines below and the admin lookup still
        // needs it.
        String adminName = name;
        friendList.clear();
        blockList.clear();
        name = "";
        // isAdmin is still true at this point because it is only cleared further down.
        if (isAdmin) {
            // Any user still found under the saved admin name is logged out and disconnected as
            // well.
            FCVideochatUser adminUser = module.getUserList().findUser(adminName);
            if (adminUser != null) {
                adminUser.onLogout();
                adminUser.onDisconnect();
            }
        }
        // Resets the rest to guest defaults so the object can be reused by another login.
        password = "";
        gender = "";
        level = "guest";
        isPublishVideo = false;
        isPausedVideo = false;
        isPublishAudio = false;
        isAdmin = false;
        adminLevel = -1;
        isVisible = true;
        loginTime = 0;
        isAdminConsoleLoggedIn = false;
    }

    // Check if has friend in room
    public void onClientEnterLeaveRoom(String name) {
        // Called on every user by the user list; only users who have that name as a friend receive
        // a new friendList.
        if (isInFriendList(name)) {
            send(getFriendsInfo());
        }
    }

    /////////////////////////////////////////////////////////
    //	 FRIEND LIST
    /////////////////////////////////////////////////////////

    // Get friends info
    public String getFriendsInfo() {
        // A friend's status is online only when a user with that name exists, is logged in and is
        // visible; the room name is then filled from getRoomForUser. For example, a friend who is
        // logged in but invisible is reported as offline with an empty room.
        StringBuffer buffer = new StringBuffer("<friendList>");
        // Create user list
        for (int i = 0; i < friendList.size(); i++) {
            FCUserFriend friend = friendList.elementAt(i);
            String status = "offline";
            String roomName = "";
            // Find user
            FCVideochatUser one = module.getUserList().findUser(friend.name);
            if (one != null) {
                if (one.isLoggedIn && one.isVisible) {
                    status = "online";
                    FCRoom room = module.getRoomList().getRoomForUser(friend.name);
                    if (room != null) roomName = room.name;
                }
            }
            buffer.append("<user>");
            buffer.append("<name><![CDATA[").append(friend.name).append("]]></name>");
            buffer.append("<gender><![CDATA[").append(friend.gender).append("]]></gender>");
            buffer.append("<color><![CDATA[").append(friend.color).append("]]></color>");
            buffer.append("<status><![CDATA[").append(status).append("]]></status>");
            buffer.append("<room><![CDATA[").append(roomName).append("]]></room>");
            buffer.append("</user>");
        }
        buffer.append("</friendList>");
        return buffer.toString();
    }

    // Add friend
    public void addFriend(FCUserFriend friend) {
        // A second friend with the same name is ignored, so the first entry's gender and color are
        // kept.
        if (!isInFriendList(friend.name)) friendList.add(friend);
    }

    // Remove friend
    public void removeFriend(String name) {
        for (int i = 0; i < friendList.size(); i++) {
            // Matches names exactly and case-sensitively.
            if (friendList.get(i).name.equals(name)) friendList.remove(i);
        }
    }

    // Is friend
    public boolean isInFriendList(String name) {
        for (int i = 0; i < friendList.size(); i++) {
            // Linear scan with an exact, case-sensitive name match.
            if (friendList.get(i).name.equals(name)) return true;
        }
        return false;
    }

    /////////////////////////////////////////////////////////
    //	 BLOCK LIST
    /////////////////////////////////////////////////////////

    // Get block info
    public String getBlocksInfo() {
        // Same layout as the friend list but without status or room, since a block entry only
        // stores name, gender and color.
        StringBuffer buffer = new StringBuffer("<blockList>");
        // Create user list
        for (int i = 0; i < blockList.size(); i++) {
            FCUserBlock block = blockList.elementAt(i);
            buffer.append("<user>");
            buffer.append("<name><![CDATA[").append(block.name).append("]]></name>");
            buffer.append("<gender><![CDATA[").append(block.gender).append("]]></gender>");
            buffer.append("<color><![CDATA[").append(block.color).append("]]></color>");
            buffer.append("</user>");
        }
        buffer.append("</blockList>");
        return buffer.toString();
    }

    // Add block
    public void addBlock(FCUserBlock block) {
        // A duplicate name is ignored and the first entry is kept.
        if (!isInBlockList(block.name)) blockList.add(block);
    }

    // Remove block
    public void removeBlock(String name) {
        for (int i = 0; i < blockList.size(); i++) {
            // Matches names exactly and case-sensitively.
            if (blockList.get(i).name.equals(name)) blockList.remove(i);
        }
    }

    // Is block
    public boolean isInBlockList(String name) {
        for (int i = 0; i < blockList.size(); i++) {
            // Linear scan with an exact, case-sensitive name match.
            if (blockList.get(i).name.equals(name)) return true;
        }
        return false;
    }

    /////////////////////////////////////////////////////////
    //	 SAVE DATA
    /////////////////////////////////////////////////////////

    // Save client friend list
    public void saveFriendList() {
        // Overwrites the file for the current name with the same XML the client receives; name
        // must be set, as onLogout makes sure.
        FCFile.saveFile(module.getConfig().getFriendListFile(name), getFriendsInfo());
    }

    // Save block list
    public void saveBlockList() {
        // Writes the block list XML to the file configured for the current name.
        FCFile.saveFile(module.getConfig().getBlockListFile(name), getBlocksInfo());
    }
}
