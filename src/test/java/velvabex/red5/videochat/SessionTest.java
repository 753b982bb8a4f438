/*
 * Checks server start, connection, login and logout through the shared test helpers and through
 * the files written under the test folder. On start the server must write default rooms, an admin,
 * properties, presets, filters and a log. On connect it must answer with onBWDone and then
 * connect, and when a user leaves or logs out their room mates must be told. The login tests cover
 * bans by name, IP and IP range, duplicate names, admin passwords, the crypt field, the purging of
 * ended bans, and calls made before login getting no reply.
 */
package velvabex.red5.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import red5standin.Red5StandIn.Client;
import velvabex.v51.common.utils.FCFile;

/** Start, connect and leave, login and logout; and the login rules. */
public class SessionTest extends ChatTestCase {

    @Test
    public void startWritesDefaultSettingsAndLog() {
        assertTrue(file("rooms.xml").contains("id=\"room_1\""));
        assertTrue(file("rooms.xml").contains("<name><![CDATA[General]]></name>"));
        assertTrue(file("admins.xml").contains("<name><![CDATA[admin]]></name><password><![CDATA[admin]]></password>"));
        assertTrue(file("properties.xml").contains("<defaultPreset><![CDATA[DSL]]></defaultPreset>"));
        assertTrue(file("video_presets.xml").contains("<name><![CDATA[LAN]]></name>"));
        assertTrue(file("filters.xml").contains("<replace><![CDATA[*CENSORED*]]></replace>"));
        // The log is read straight from the folder root.
        String log = FCFile.loadFile(folder.getRoot() + "/log.txt");
        assertTrue(log.contains("videochat start (v.5.1.3)"));
        assertTrue(log.contains("plugin premoderation      : true"));
    }

    @Test
    public void connectAnswersAndLeaveLogsOut() throws Exception {
        Client alice = connect("alice", "127.0.0.1");
        // onBWDone is always the first message, followed by connect with the client's id and
        // count.
        assertEquals("onBWDone", alice.received.get(0));
        assertEquals("onXml <connect clientId=\"1\" numClients=\"1\" />", alice.received.get(1));
        call(alice, "Alive");
        call(alice, "FindDisconnectedClients");
        call(alice, "Login", map("name", "alice", "password", ""));
        call(alice, "JoinToRoom", "room_1", "true");
        Client bob = loginIn("room_1", "bob");
        // Drops alice's connection by name without a Logout call.
        server.leave(alice.name);
        assertTrue(last(bob, "userLeave").contains("alice"));
        assertTrue(last(bob, "roomInfo").contains("numVisibleUsers=\"1\""));
        // alice, bob and carol connected and alice left, so carol's connect reports 2 clients.
        assertTrue(last(connect("carol", "127.0.0.1"), "connect").contains("numClients=\"2\""));
    }

    @Test
    public void loginAnnouncesAndLogoutLeavesRooms() throws Exception {
        Client bob = loginIn("room_1", "bob");
        Client alice = loginIn("room_1", "alice");
        // A non-admin login reports adminLevel -1.
        assertTrue(last(alice, "login").startsWith("<login error=\"\" isAdmin=\"false\" adminLevel=\"-1\" serverTime="));
        assertTrue(last(bob, "userLogin").contains("<name><![CDATA[alice]]></name>"));
        call(alice, "Logout");
        assertTrue(last(bob, "userLeave").contains("alice"));
        assertTrue(last(bob, "roomsList").contains("numVisibleUsers=\"1\""));
    }

    @Test
    public void loginRefusals() throws Exception {
        Client admin = login("admin", "admin");
        assertTrue(last(admin, "login").contains("error=\"\" isAdmin=\"true\" adminLevel=\"0\""));
        // Three bans: by name, by IP (both 10 minutes) and by an IP range.
        call(admin, "AdminCreateBanUser", map("banId", "b1", "name", "carol", "type", "name", "time", "10", "admin", "admin"));
        call(admin, "AdminCreateBanUser", map("banId", "b2", "name", "10.0.0.7", "type", "ip", "time", "10", "admin", "admin"));
        call(admin, "AdminCreateIRB", map("banId", "r1", "fromIp", "10.1.0.0", "toIp", "10.1.255.255"));

        assertTrue(last(login("carol"), "login").contains("error=\"LOGIN_BAN\""));
        Client byIp = connect("dave", "10.0.0.7");
        call(byIp, "Login", map("name", "dave"));
        assertTrue(last(byIp, "login").contains("error=\"LOGIN_BAN\""));
        Client inRange = connect("erin", "10.1.2.3");
        call(inRange, "Login", map("name", "erin"));
        assertTrue(last(inRange, "login").contains("error=\"LOGIN_BAN\""));
        Client outOfRange = connect("frank", "10.2.0.1");
        call(outOfRange, "Login", map("name", "frank"));
        assertTrue(last(outOfRange, "login").contains("error=\"\""));

        // frank is already logged in, so a second login with that name gets LOGIN_EXISTS.
        assertTrue(last(login("frank"), "login").contains("error=\"LOGIN_EXISTS\""));
        // Frees the admin name; a wrong password and the clear integrated-mode password both get
        // ADMIN_NEED_PASSWORD, while the crypt form passes.
        call(admin, "Logout");
        assertTrue(last(login("admin", "wrong"), "login").contains("error=\"ADMIN_NEED_PASSWORD\""));
        assertTrue(last(login("admin", "[INTEGRATED_MODE]"), "login").contains("error=\"ADMIN_NEED_PASSWORD\""));
        Client integrated = connect("integrated", "127.0.0.1");
        call(integrated, "Login", map("crypt", crypt("name=admin&password=%5BINTEGRATED_MODE%5D")));
        assertTrue(last(integrated, "login").contains("error=\"\" isAdmin=\"true\""));
    }

    @Test
    public void endedBanIsDroppedAndLoginPasses() throws Exception {
        Client admin = login("admin", "admin");
        call(admin, "AdminCreateBanUser", map("banId", "old", "name", "carol", "type", "name", "endAt", "1000", "admin", "admin"));
        // The ended ban is stored first; the login below passes and removes it from the file.
        assertTrue(file("bans_users.xml").contains("id=\"old\""));
        assertTrue(last(login("carol"), "login").contains("error=\"\""));
        assertFalse(file("bans_users.xml").contains("id=\"old\""));
    }

    @Test
    public void cryptLoginReadsItsFields() throws Exception {
        Client client = connect("console", "127.0.0.1");
        // The name and password inside crypt win over the plain fields.
        call(client, "Login", map("crypt", crypt("name=admin&password=admin"), "name", "ignored", "password", "wrong"));
        assertTrue(last(client, "login").contains("error=\"\" isAdmin=\"true\" adminLevel=\"0\""));
    }

    @Test
    public void callsBeforeLoginGetNoReply() throws Exception {
        Client guest = connect("guest", "127.0.0.1");
        // Clears the connect messages, so the check below sees only replies to the three calls
        // made before login.
        guest.received.clear();
        call(guest, "JoinToRoom", "room_1", "true");
        call(guest, "GetFriendList");
        call(guest, "AdminGetRoomsList");
        assertTrue(guest.received.isEmpty());
    }
}
