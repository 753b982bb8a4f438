package velvabex.v51.videochat.room;

import velvabex.v51.common.utils.FCFile;
import velvabex.v51.videochat.FCVideochatModule;
import velvabex.v51.videochat.user.FCVideochatUser;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class FCRoomList {

    private CopyOnWriteArrayList<FCRoom> rooms;
    private FCVideochatModule module;

    public FCRoomList(FCVideochatModule module) {
        this.rooms = new CopyOnWriteArrayList<FCRoom>();
        this.module = module;
    }

    /**
     * Get list iterator <code>{@link CopyOnWriteArrayList#listIterator()}</code>
     *
     * @return list iterator
     */
    public ListIterator<FCRoom> getListIterator() {
        return this.rooms.listIterator();
    }


    /**
     * Get room object
     * @param id String Room ID
     * @return FCRoom Room object or null
     */
    public FCRoom getRoom(String id) {
        FCRoom one;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(id)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Add room object to list
     *
     * @param room FCRoom room object
     * @return boolean true if added to array else false
     */
    public synchronized boolean addRoom(FCRoom room) {
        if (this.isRoomExists(room.getId())) {
            return false;
        }
        room.setModule(this.module);
        this.rooms.add(room);
        return true;
    }

    /**
     * Check if room with given id exists in this list
     *
     * @param roomId String Room ID
     * @return boolean true if room exists in List else false
     */
    public boolean isRoomExists(String roomId) {
        FCRoom one;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(roomId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove room. An empty room is deleted from the list at once, otherwise
     * its creator is changed to "_to_delete"
     *
     * @param roomId String Room ID
     * @return boolean false if room not found else true
     */
    public boolean removeRoom(String roomId) {
        FCRoom room = this.getRoom(roomId);
        if (room == null) {
            return false;
        }

        if (room.isEmpty()) {
            this.deleteRoom(roomId);
        }
        else {
            room.creator = "_to_delete";
        }

        return true;
    }

    /**
     * Delete room by id from List. Remove room object from List
     *
     * @param roomId Room ID
     */
    public void deleteRoom(String roomId) {
        FCRoom one;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(roomId)) {
                this.rooms.remove(one);
            }
        }
    }

    /**
     * Get all rooms as XML string
     *
     * @return String XML
     */
    public String getAll() {
        StringBuffer buffer = new StringBuffer("<roomsList>");
        FCRoom one;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            one = i.next();
            buffer.append(one.getInfo(true));
        }
        buffer.append("</roomsList>");
        return buffer.toString();
    }

    /**
     * Get all rooms except room id
     *
     * @param roomId Room ID
     * @return String XML
     */
    public String getAllExcept(String roomId) {
        StringBuffer buffer = new StringBuffer("<roomsList>");

        FCRoom one;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.getId().equals(roomId)) {
                continue;
            }
            buffer.append(one.getInfo(true));
        }

        buffer.append("</roomsList>");
        return buffer.toString();
    }

    /**
     * Get room info and pack it to xml string
     *
     * @param roomId String Room ID
     * @return String XML
     */
    public String getRoomInfo(String roomId) {
        String xml = "";
        FCRoom room;

        room = this.getRoom(roomId);
        if (room != null) {
            xml = room.getInfo(false);
        }

        return xml;
    }

    /**
     * Check if user exists in any room
     *
     * @param username String Username
     * @return boolean return true if user exists in room else false
     */
    public boolean checkIsUserExists(String username) {
        FCRoom room;
        room = this.getRoomForUser(username);
        if (room != null) {
            return true;
        }
        return false;
    }

    /**
     * Find room user by name
     *
     * @param username Username
     * @return FCVideochatUser Found user or null
     */
    public FCVideochatUser findUser(String username) {

        FCVideochatUser found;
        FCRoom one;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            one = i.next();
            found = one.getUser(username);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Add user to room
     *
     * @param roomId String Room ID
     * @param userId String User ID
     * @return boolean User added succesfully or not
     */
    public boolean addUserToRoom(String roomId, String userId) {
        FCRoom room = this.getRoom(roomId);
        if (room == null) {
            return false;
        }

        // Add user to room
        return room.addUser(userId);
    }

    /**
     * Remove user from room object
     *
     * @param roomId String Room ID
     * @param userId String User ID
     * @return boolean true if user removed or false
     */
    public boolean removeUserFromRoom(String roomId, String userId) {

        FCRoom room = this.getRoom(roomId);
        if (room == null) {
            return false;
        }

        Boolean removed = room.removeUser(userId);

        // Check if room empty and has creator - delete it
        if (room.creator.length() > 0 && room.isEmpty()) {
            this.deleteRoom(room.getId());
        }

        return removed;
    }

    /**
     * Remove usedId from all rooms
     *
     * @param userId Cleaning user ID
     */
    public void removeUserFromAllRooms(String userId) {
        FCRoom room;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            room = i.next();
            this.removeUserFromRoom(room.getId(), userId);
        }
    }

    /**
     * Get first room where user is exists
     *
     * @param name String Username
     * @return FCRoom RoomObject
     */
    public FCRoom getRoomForUser(String name) {
        FCRoom one;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            one = i.next();
            if (one.checkIsUserExists(name)) {
                return one;
            }
        }
        return null;
    }

    /**
     * Get all rooms with specified user name
     *
     * @param name UserName
     * @return CopyOnWriteArrayList<FCRoom> Rooms Array
     */
    public CopyOnWriteArrayList<FCRoom> getAllRoomsForUser(String name) {
        CopyOnWriteArrayList<FCRoom> found = new CopyOnWriteArrayList<FCRoom>();
        FCRoom one;
        ListIterator<FCRoom> i = this.rooms.listIterator();
        while (i.hasNext()) {
            one = i.next();

            if (one.checkIsUserExists(name)) {
                found.add(one);
            }
        }
        return found;
    }

    /**
     * Get private chat room for two users, creating it if needed.
     *
     * Room ID = "private_chat_" + user1Name + "_" + user2Name
     *
     * @param user1Name String User one
     * @param user2Name String User two
     * @return FCRoom Room object
     */
    public synchronized FCRoom getPrivateChatRoom(String user1Name, String user2Name) {

        /* Prepare user names for file names */
        String fileName1 = FCFile.prepareForFileName(user1Name);
        String fileName2 = FCFile.prepareForFileName(user2Name);

        FCRoom room;
        String roomId;
        roomId = "private_chat_" + fileName1 + "_" + fileName2;
        room = this.getRoom(roomId);
        if (room != null) {
            return room;
        }

        roomId = "private_chat_" + fileName2 + "_" + fileName1;
        room = this.getRoom(roomId);
        if (room != null) {
            return room;
        }

        roomId = "private_chat_" + fileName1 + "_" + fileName2;
        room = new FCRoom(roomId);
        room.name = "Private Chat: " + user1Name + " " + user2Name;
        room.description = "Private Chat: " + user1Name + " " + user2Name;
        room.maxUsers = 2;
        room.creator = user1Name;
        room.isPrivate = true;
        room.isVisible = false;
        this.addRoom(room);

        return room;
    }

    /**
     * Generate unique room ID and returns its as 'room_NN' where NN is unique
     * integer ID
     *
     * @return String Unique room ID
     */
    public String generateRoomId() {

        String roomId = "";
        int idx = 0;
        boolean isFound = false;

        while (isFound == false) {
            idx++;
            if (this.isRoomExists("room_" + idx) == false) {
                isFound = true;
                roomId = "room_" + idx;
            }

        }

        return roomId;
    }

}
