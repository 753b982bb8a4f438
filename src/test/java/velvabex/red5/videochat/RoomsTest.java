/*
 * Drives rooms, room chat, personal and private chat, and SendData relay through logged-in
 * clients, asserting on the XML each one receives and on rooms.xml. It covers listing, joining,
 * creating and leaving rooms, the room size limit and the admin exception to it, hidden joins, the
 * removal of an empty user-created room, and admin deletion of a room. The message tests check who
 * does and does not receive each kind of message, and the relay test covers the four addressee
 * types.
 */
package velvabex.red5.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import red5standin.Red5StandIn.Client;

/** Rooms, chat, private chat and data relay; and the room and message rules. */
public class RoomsTest extends ChatTestCase {

    @Test
    public void roomsListJoinInfoCreateAndLeave() throws Exception {
        Client alice = login("alice");
        call(alice, "GetRoomsList");
        assertTrue(last(alice, "roomsList").contains("id=\"room_1\""));
        call(alice, "JoinToRoom", "room_1", "true");
        assertTrue(last(alice, "newUserJoined").contains("alice"));
        call(alice, "GetRoomInfo", "room_1");
        // The first user gets id 1.
        assertTrue(last(alice, "roomInfo").contains("<users><user id=\"1\""));
        call(alice, "JoinToRoom", "room_9", "true");
        // Joining an unknown room is answered with an error instead of a join.
        assertEquals("<joinToRoom error=\"ROOM_NOT_EXISTS\" />", last(alice, "joinToRoom"));
        call(alice, "CreateNewRoom", map("name", "Mine", "maxUsers", "5"));
        // A user-created room takes the next id, room_2, and the maxUsers given in the call.
        assertTrue(last(alice, "roomCreated").contains("id=\"room_2\" maxUsers=\"5\""));
        assertTrue(last(alice, "roomsList").contains("<name><![CDATA[Mine]]></name>"));
        Client bob = loginIn("room_1", "bob");
        call(alice, "LeaveRoom", "room_1");
        assertTrue(last(bob, "userLeave").contains("alice"));
    }

    @Test
    public void roomRules() throws Exception {
        Client admin = login("admin", "admin");
        call(admin, "AdminCreateNewRoom", map("roomId", "small", "name", "Small", "maxUsers", "1"));
        Client alice = loginIn("small", "alice");
        // The test expects no joinToRoom reply for a successful join.
        assertEquals("", last(alice, "joinToRoom"));
        Client bob = loginIn("small", "bob");
        // With maxUsers 1 the second user is refused, yet the admin below still gets in.
        assertEquals("<joinToRoom error=\"ROOM_LIMIT_REACHED\" />", last(bob, "joinToRoom"));
        call(admin, "JoinToRoom", "small", "true");
        assertEquals("", last(admin, "joinToRoom"));

        call(alice, "JoinToRoom", "room_1", "true");
        alice.received.clear();
        // "false" joins hidden: other users get no newUserJoined, and the visible count stays at
        // 1.
        call(bob, "JoinToRoom", "room_1", "false");
        assertTrue(xml(alice, "newUserJoined").isEmpty());
        assertTrue(last(alice, "roomInfo").contains("numVisibleUsers=\"1\""));

        call(alice, "CreateNewRoom", map("name", "Own"));
        call(alice, "JoinToRoom", "room_2", "true");
        call(alice, "LeaveRoom", "room_2");
        // A user's own room drops out of the list once its creator leaves it empty.
        assertFalse(last(alice, "roomsList").contains("Own"));

        call(admin, "AdminDeleteRoom", map("roomId", "small"));
        // The deleted room still appears in the pushed list, with creator "_to_delete", while
        // rooms.xml already lacks it and keeps the other rooms.
        assertTrue(last(admin, "roomsList").contains("<creator><![CDATA[_to_delete]]></creator>"));
        assertFalse(file("rooms.xml").contains("small"));
        assertTrue(file("rooms.xml").contains("room_1"));
    }

    @Test
    public void messageReachesTheRoom() throws Exception {
        Client alice = loginIn("room_1", "alice");
        Client bob = loginIn("room_1", "bob");
        Client carol = login("carol");
        // The call claims bob as sender, but the message shows alice, so the sender comes from the
        // connection and not from the call's fields.
        call(alice, "SendMessage", "room_1", map("toUser", "[all]", "fromUser", "bob", "content", "hello"));
        assertTrue(last(bob, "message").contains("<fromUser><![CDATA[alice]]></fromUser> <content><![CDATA[hello]]></content>"));
        assertTrue(last(alice, "message").contains("roomId=\"room_1\""));
        // carol is in no room, so the room message does not reach her.
        assertTrue(xml(carol, "message").isEmpty());
    }

    @Test
    public void personalMessageReachesAddresseeSenderAndAdmins() throws Exception {
        Client alice = loginIn("room_1", "alice");
        Client bob = loginIn("room_1", "bob");
        Client carol = loginIn("room_1", "carol");
        Client admin = login("admin", "admin");
        call(admin, "JoinToRoom", "room_1", "true");
        // A personal message reaches the addressee, the sender and the admin in the room, whose
        // copy is flagged isPersonal, but not the other users.
        call(alice, "SendMessage", "room_1", map("toUser", "bob", "fromUser", "alice", "isPersonal", true, "content", "psst"));
        assertTrue(last(bob, "message").contains("psst"));
        assertTrue(last(alice, "message").contains("psst"));
        assertTrue(last(admin, "message").contains("isPersonal=\"true\""));
        assertTrue(xml(carol, "message").isEmpty());
        // With "[all]" as the addressee, the personal flag no longer limits delivery.
        call(alice, "SendMessage", "room_1", map("toUser", "[all]", "fromUser", "alice", "isPersonal", true, "content", "all"));
        assertTrue(last(carol, "message").contains("all"));
    }

    @Test
    public void privateChatQueryAcceptedOrDeclined() throws Exception {
        Client alice = login("alice");
        Client bob = login("bob");
        call(alice, "SendPrivateChatQuery", "bob");
        assertTrue(last(bob, "privateChatQuery").contains("<fromUser><![CDATA[alice]]></fromUser>"));
        call(bob, "SendPrivateChatQueryAnswer", "alice", "true");
        // The private room id joins the asker's name and the answerer's name.
        assertTrue(last(alice, "startPrivateChat").contains("roomId=\"private_chat_alice_bob\""));
        assertTrue(last(bob, "startPrivateChat").contains("<user><![CDATA[alice]]></user>"));
        // A false answer sends privateChatDeclined to the asker.
        call(bob, "SendPrivateChatQueryAnswer", "alice", "false");
        assertTrue(last(alice, "privateChatDeclined").contains("bob"));
    }

    @Test
    public void dataRelayByAddresseeType() throws Exception {
        Client alice = loginIn("room_1", "alice");
        Client bob = loginIn("room_1", "bob");
        Client carol = login("carol");
        Client admin = login("admin", "admin");
        call(admin, "JoinToRoom", "room_1", "true");
        // Addressee: only the named user gets it, and the data name becomes the element tag with
        // the map fields as CDATA children.
        call(alice, "SendData", "Addressee", "carol", "drawing", map("x", "1"));
        assertEquals("<drawing><x><![CDATA[1]]></x></drawing>", last(carol, "drawing"));
        assertTrue(xml(bob, "drawing").isEmpty());
        // RoomUsers: users in the room; carol, outside it, gets nothing.
        call(alice, "SendData", "RoomUsers", "room_1", "wave", map());
        assertEquals(1, xml(bob, "wave").size());
        assertTrue(xml(carol, "wave").isEmpty());
        // RoomAdmins: only admins in the room.
        call(alice, "SendData", "RoomAdmins", "room_1", "report", map());
        assertEquals(1, xml(admin, "report").size());
        assertTrue(xml(bob, "report").isEmpty());
        // AllUsers takes an empty target and reaches carol even though she is in no room.
        call(alice, "SendData", "AllUsers", "", "ping", map());
        assertEquals(1, xml(carol, "ping").size());
    }
}
