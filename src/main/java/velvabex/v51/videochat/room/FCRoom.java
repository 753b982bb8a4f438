package velvabex.v51.videochat.room;

import velvabex.v51.common.utils.FCDate;
import velvabex.v51.videochat.FCVideochatModule;
import velvabex.v51.videochat.user.FCVideochatUser;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class FCRoom {

    private String id;
    public String name;
    public Integer maxUsers;
    public String description;
    public Boolean isPrivate;
    public Boolean isVisible;
    public String password;
    public String creator;
    public Integer numVisibleUsers;
    private CopyOnWriteArrayList<String> users;
    private FCVideochatModule module;

    /**
     * Create new room object. Note: Only ID is declared in constructor,
     * attributes are set to defaults
     *
     * @param id String RoomID
     */
    public FCRoom(String id) {
        this.name = null;
        this.maxUsers = -1;
        this.description = "";
        this.isPrivate = false;
        this.isVisible = true;
        this.password = "";
        this.creator = "";
        this.numVisibleUsers = 0;
        this.users = new CopyOnWriteArrayList<String>();

        this.id = id;
    }

    /**
     * Store reference to parent FCVideochatModule
     *
     * @param module FCVideochatModule
     */
    public void setModule(FCVideochatModule module) {
        this.module = module;
    }

    /**
     * Get room id
     *
     * @return room id
     */
    public String getId() {
        return this.id;
    }

    /**
     * Generate XML string with room info
     *
     * @param isSkipUsersList true to leave the users list out
     * @return String xml
     */
    public String getInfo(boolean isSkipUsersList) {
        StringBuffer buffer = new StringBuffer("<roomInfo ")
                .append(" id=\"").append(this.id).append("\"")
                .append(" maxUsers=\"").append(this.maxUsers).append("\"")
                .append(" isPrivate=\"").append(this.isPrivate).append("\"")
                .append(" isVisible=\"").append(this.isVisible).append("\"")
                .append(" numVisibleUsers=\"").append(this.numVisibleUsers).append("\">")
                .append("<name><![CDATA[").append(cdata(this.name)).append("]]></name>")
                .append("<password><![CDATA[").append(cdata(this.password)).append("]]></password>")
                .append("<description><![CDATA[").append(cdata(this.description)).append("]]></description>");
        if (isSkipUsersList == false) {
            buffer.append("<users>").append(this.getUsersInfo()).append("</users>");
        }
        buffer.append("<creator><![CDATA[").append(cdata(this.creator)).append("]]></creator>")
                .append("</roomInfo>");

        return buffer.toString();
    }

    /**
     * Split any CDATA end marker so the value stays inside its CDATA section
     *
     * @param value String Text to place in a CDATA section
     * @return String Text with "]]>" split across sections
     */
    private static String cdata(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Get all user info's of this room in INFO format
     *
     * @return String xml
     */
    public String getUsersInfo() {
        StringBuffer buffer = new StringBuffer();

        FCVideochatUser got;
        String oneId;
        ListIterator<String> i = this.users.listIterator();
        while (i.hasNext()) {
            oneId = i.next();
            got = this.module.getUserList().get(oneId);
            if (got != null) {
                buffer.append(got.getInfo());
            }
        }

        return buffer.toString();
    }

    /**
     * Check if this room is empty
     *
     * @return boolean true if empty else false
     */
    public boolean isEmpty() {
        return this.users.isEmpty();
    }

    /**
     * Send XML string to all users in this room
     *
     * @param xml String XML string
     */
    public void sendToAllUsers(String xml) {
        FCVideochatUser one;
        String oneId;
        ListIterator<String> i = this.users.listIterator();
        while (i.hasNext()) {
            oneId = i.next();
            one = this.module.getUserList().get(oneId);
            if (one != null) {
                one.send(xml);
            }
        }
    }

    /**
     * Send XML text to all room users who are admins
     *
     * @param xml XML text to send
     */
    public void sendToAllAdmins(String xml) {
        FCVideochatUser one;
        String oneId;
        ListIterator<String> i = this.users.listIterator();
        while (i.hasNext()) {
            oneId = i.next();
            one = this.module.getUserList().get(oneId);
            if (one != null && one.isAdmin) {
                one.send(xml);
            }
        }
    }

    /**
     * Return room user object by specified name
     *
     * @param name String Name
     * @return FCVideochatUser Found user object or null
     */
    public FCVideochatUser getUser(String name) {
        FCVideochatUser one;
        FCVideochatUser user = null;
        String oneId;
        ListIterator<String> i = this.users.listIterator();
        while (i.hasNext()) {
            oneId = i.next();

            one = this.module.getUserList().get(oneId);
            if (one != null) {
                if (one.name.equals(name)) {
                    user = one;
                    break;
                }
            }
        }
        return user;
    }

    /**
     * Check if specified user exists in this room
     *
     * @param userId String User ID
     * @return boolean true if user exists in this room else false
     */
    public boolean isUserExists(String userId) {
        String oneId;
        ListIterator<String> i = this.users.listIterator();
        while (i.hasNext()) {
            oneId = i.next();
            if (oneId != null && oneId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add user to room
     *
     * @param userId String User ID
     * @return boolean true if user is in this room, and false if user is not
     * found in the user list
     */
    public boolean addUser(String userId) {
        FCVideochatUser user = this.module.getUserList().get(userId);
        if (user == null) {
            return false;
        }

        if (this.isUserExists(userId) == false) {
            // Add user in room
            this.users.add(userId);

            // If user visible, then add message to chat - NewUserJoined
            if (user.isVisible) {
                StringBuffer buffer = new StringBuffer("<newUserJoined ")
                        .append(" roomId=\"").append(this.id).append("\"")
                        .append(" date=\"").append(FCDate.getTimestamp()).append("\">")
                        .append("<user><![CDATA[").append(cdata(user.name)).append("]]></user>")
                        .append("</newUserJoined>");
                this.sendToAllUsers(buffer.toString());
            }

            this.updateVisibleNumber();
        }

        // Send room info and users list
        this.sendToAllUsers(this.getInfo(false));

        return true;
    }

    /**
     * Remove user from room
     *
     * @param userId String User ID
     * @return boolean true if user removed, and false if user not exists in
     * this room
     */
    public boolean removeUser(String userId) {

        if (this.isUserExists(userId) == false) {
            return false;
        }

        String oneId;
        ListIterator<String> i = this.users.listIterator();
        while (i.hasNext()) {
            oneId = i.next();
            if (oneId != null && oneId.equals(userId)) {
                this.users.remove(oneId);
            }
        }

        FCVideochatUser user = this.module.getUserList().get(userId);
        if (user == null) {
            return false;
        }

        /**
         * Check if user visible, then add message to chat - Leave a room
         */
        if (user.isVisible) {
            StringBuffer buffer = new StringBuffer("<userLeave ")
                    .append(" roomId=\"").append(this.id).append("\"")
                    .append(" date=\"").append(FCDate.getTimestamp()).append("\">")
                    .append("<user><![CDATA[").append(cdata(user.name)).append("]]></user>")
                    .append("</userLeave>");
            this.sendToAllUsers(buffer.toString());
        }

        this.updateVisibleNumber();
        // Send room info and users list
        this.sendToAllUsers(this.getInfo(false));

        return true;
    }

    /**
     * Check if user exists in this room by name
     *
     * @param name String Username
     * @return boolean true if user exists in this room else false
     */
    public boolean checkIsUserExists(String name) {
        FCVideochatUser found = this.getUser(name);
        if (found != null) {
            return true;
        }
        return false;
    }

    /**
     * Update number of visible users
     */
    private void updateVisibleNumber() {
        this.numVisibleUsers = 0;
        FCVideochatUser one;
        String oneId;
        ListIterator<String> i = this.users.listIterator();
        while (i.hasNext()) {
            oneId = i.next();
            one = this.module.getUserList().get(oneId);
            if (one != null) {
                if (one.isVisible) {
                    this.numVisibleUsers++;
                }
            }
        }
    }

}
