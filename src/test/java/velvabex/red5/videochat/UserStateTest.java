/*
 * Checks per-user state calls between logged-in clients. These include user info lookups, status,
 * colour and avatar broadcasts, publish and pause state, and watch and subscribe notices addressed
 * to one user. It also covers recording notices, and the friend and block lists that persist in
 * per-user files and are reloaded at a later login. Most assertions read the newest message of a
 * given name received by another client.
 */
package velvabex.red5.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import red5standin.Red5StandIn.Client;

/** User info and state, media state, recording, friend and block lists. */
public class UserStateTest extends ChatTestCase {

    @Test
    public void userInfoAndStateChanges() throws Exception {
        Client alice = login("alice");
        Client bob = login("bob");
        call(alice, "GetUserInfo", "bob");
        // bob logged in second, so he has id 2.
        assertTrue(last(alice, "userInfo").contains("<user id=\"2\" gender=\"female\" level=\"user\""));
        call(alice, "GetUserInfo", "ghost");
        // An unknown name is answered as offline, not with an error.
        assertTrue(last(alice, "userInfo").contains("status=\"offline\""));
        call(alice, "ChangeStatus", "away");
        // The double space matches the server's output exactly; alice, who logged in first, is
        // userId 1.
        assertEquals("<changeStatus  userId=\"1\" status=\"away\" />", last(bob, "changeStatus"));
        call(alice, "ChangeColor", "FF0000");
        assertTrue(last(bob, "changeColor").contains("color=\"FF0000\""));
        call(alice, "ChangeAvatar", "cat");
        assertTrue(last(bob, "changeAvatar").contains("avatar=\"cat\""));
    }

    @Test
    public void mediaStateReachesAllOrTheNamedUser() throws Exception {
        Client alice = login("alice");
        Client bob = login("bob");
        Client carol = login("carol");
        call(alice, "SendPublishInfo", "true", "false");
        assertTrue(last(carol, "publishInfo").contains("isPublishVideo=\"true\" isPublishAudio=\"false\""));
        call(alice, "SendPauseVideoInfo", "true");
        assertTrue(last(carol, "pauseVideoInfo").contains("isPausedVideo=\"true\""));
        call(alice, "SendSubscribeInfo", map("userName", "bob", "status", "start_watch"));
        // The notice names the watcher, alice, by id 1.
        assertTrue(last(bob, "subscribeInfo").startsWith("<subscribeInfo  status=\"start_watch\"><user id=\"1\""));
        call(alice, "DisableWatch", "bob");
        assertTrue(last(bob, "disableWatch").contains("<name><![CDATA[alice]]></name>"));
        call(alice, "EnableWatch", "bob");
        assertTrue(last(bob, "enableWatch").contains("alice"));
        // Notices addressed to bob do not reach carol.
        assertTrue(xml(carol, "subscribeInfo").isEmpty() && xml(carol, "enableWatch").isEmpty());
        carol.received.clear();
        // The lower-case setStreamType call sends nothing to other users.
        call(alice, "setStreamType", "live");
        assertTrue(carol.received.isEmpty());
    }

    @Test
    public void recordingMessages() throws Exception {
        Client alice = login("alice");
        Client bob = login("bob");
        call(alice, "StartRecordVideo", "bob");
        // forUser names the caller, not the user being recorded.
        assertTrue(last(bob, "startRecordVideo").contains("<forUser><![CDATA[alice]]></forUser>"));
        call(alice, "StopRecordVideo", "bob");
        assertTrue(last(bob, "stopRecordVideo").contains("alice"));
        // bob tells alice the saved file name.
        call(bob, "NotifyVideoSaved", "alice", "clip.flv");
        assertTrue(last(alice, "notifyVideoSaved").contains("<file><![CDATA[clip.flv]]></file>"));
    }

    @Test
    public void friendListIsSavedAndLoadedAtLogin() throws Exception {
        Client alice = loginIn("room_1", "alice");
        loginIn("room_1", "bob");
        call(alice, "AddToFriendList", map("name", "bob", "gender", "male", "color", "00FF00"));
        String list = last(alice, "friendList");
        assertTrue(list.contains("<name><![CDATA[bob]]></name>"));
        // The friend entry shows bob's live status and his room's name, General for room_1.
        assertTrue(list.contains("<status><![CDATA[online]]></status><room><![CDATA[General]]></room>"));
        // The list is saved in a file named after its owner, alice_fl.
        assertTrue(file("userslists/alice_fl").contains("bob"));
        call(alice, "Logout");
        Client again = login("alice");
        call(again, "GetFriendList");
        assertTrue(last(again, "friendList").contains("bob"));
        call(again, "RemoveFromFriendList", "bob");
        // An emptied list is sent as an empty element.
        assertEquals("<friendList></friendList>", last(again, "friendList"));
        assertFalse(file("userslists/alice_fl").contains("bob"));
    }

    @Test
    public void blockListIsSavedAndNamesMoveBetweenLists() throws Exception {
        Client alice = login("alice");
        call(alice, "AddToBlockList", map("name", "bob", "gender", "male", "color", "00FF00"));
        assertTrue(last(alice, "blockList").contains("bob"));
        call(alice, "Logout");
        Client again = login("alice");
        call(again, "GetBlockList");
        assertTrue(last(again, "blockList").contains("<name><![CDATA[bob]]></name>"));
        // Adding a name to one list removes it from the other, so a name sits on at most one list.
        call(again, "AddToFriendList", map("name", "bob"));
        assertEquals("<blockList></blockList>", last(again, "blockList"));
        assertTrue(last(again, "friendList").contains("bob"));
        call(again, "AddToBlockList", map("name", "bob"));
        assertEquals("<friendList></friendList>", last(again, "friendList"));
        call(again, "RemoveFromBlockList", "bob");
        assertEquals("<blockList></blockList>", last(again, "blockList"));
        // The block list is kept in alice_bl, apart from the friend list.
        assertFalse(file("userslists/alice_bl").contains("bob"));
    }
}
