/*
 * Logs in the default admin and plain users, then checks what each moderation call sends to its
 * target, to the rest of the room and to the settings files. One test covers the admin console
 * login paths, including the crypt field. The last test checks that moderation calls from a
 * non-admin, and settings calls from a level-1 admin, produce no replies and leave the files
 * unchanged.
 */
package velvabex.red5.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import red5standin.Red5StandIn.Client;

/** Kick, ban and block video, admin console login, system message; and who may call them. */
public class ModerationTest extends ChatTestCase {

    @Test
    public void kickBanAndBlockVideo() throws Exception {
        Client admin = login("admin", "admin");
        Client alice = loginIn("room_1", "alice");
        Client bob = loginIn("room_1", "bob");
        Client carol = loginIn("room_1", "carol");
        call(admin, "KickUser", "bob");
        // The kicked user is told which admin kicked them; the others in the room get userKicked
        // naming the kicked user.
        assertTrue(last(bob, "youKicked").contains("<admin><![CDATA[admin]]></admin>"));
        assertTrue(last(alice, "userKicked").contains("<user><![CDATA[bob]]></user>"));

        call(admin, "BanUser", map("name", "carol", "type", "name", "time", 10));
        assertTrue(last(carol, "youBanned").contains("admin"));
        assertTrue(last(alice, "userBanned").contains("<user><![CDATA[carol]]></user>"));
        // A name ban is written to bans_users.xml, and a fresh login with that name then fails
        // with LOGIN_BAN.
        assertTrue(file("bans_users.xml").contains("type=\"name\""));
        assertTrue(last(login("carol"), "login").contains("error=\"LOGIN_BAN\""));

        call(admin, "BanUser", map("name", "alice", "type", "cookie", "time", 5));
        // A cookie ban gives the banned client only setCookieBan, carrying the minutes.
        assertEquals("<setCookieBan time=\"5\"/>", last(alice, "setCookieBan"));

        call(admin, "BlockVideo", map("name", "alice", "enable", "false"));
        assertTrue(last(alice, "blockVideo").contains("<enable><![CDATA[false]]></enable>"));
    }

    @Test
    public void adminConsoleLogin() throws Exception {
        Client console = connect("console", "127.0.0.1");
        call(console, "AdminLogin", map("name", "admin", "password", "wrong"));
        assertEquals("<adminLogin error=\"ACCESS_DENIED\" />", last(console, "adminLogin"));
        // The integrated-mode password is refused when sent in the clear; the next call shows the
        // same name and password accepted when they arrive form-encoded in the crypt field.
        call(console, "AdminLogin", map("name", "admin", "password", "[INTEGRATED_MODE]"));
        assertEquals("<adminLogin error=\"ACCESS_DENIED\" />", last(console, "adminLogin"));
        call(console, "AdminLogin", map("crypt", crypt("name=admin&password=%5BINTEGRATED_MODE%5D")));
        assertEquals("<adminLogin error=\"\" />", last(console, "adminLogin"));
        call(console, "AdminLogin", map("name", "admin", "password", "admin"));
        // An empty error attribute means the login was accepted.
        assertEquals("<adminLogin error=\"\" />", last(console, "adminLogin"));
    }

    @Test
    public void systemMessageReachesAll() throws Exception {
        Client admin = login("admin", "admin");
        Client alice = login("alice");
        call(admin, "AdminSendSystemMessage", map("msg", "restart soon"));
        // roomId "all" marks a system message that reaches users in no room as well.
        assertTrue(last(alice, "message").startsWith("<message roomId=\"all\""));
        assertTrue(last(alice, "message").contains("<content><![CDATA[restart soon]]></content>"));
    }

    @Test
    public void onlyAdminsModerateAndOnlyLevelZeroAdministers() throws Exception {
        Client admin = login("admin", "admin");
        // The level-0 admin creates a level-1 admin, whose login then reports isAdmin true and
        // adminLevel 1.
        call(admin, "AdminCreateNewAdmin", map("name", "mod", "password", "pw", "level", "1"));
        Client alice = login("alice");
        Client bob = login("bob");
        Client mod = login("mod", "pw");
        assertTrue(last(mod, "login").contains("isAdmin=\"true\" adminLevel=\"1\""));
        // Cleared so that any message reaching bob from alice's calls would show up.
        bob.received.clear();
        call(alice, "KickUser", "bob");
        call(alice, "BanUser", map("name", "bob", "type", "name"));
        call(alice, "BlockVideo", map("name", "bob", "enable", "false"));
        assertTrue(bob.received.isEmpty());

        // Snapshots taken so the test can prove that the level-1 admin's calls neither answer nor
        // change rooms or properties, and add no preset or filter.
        String rooms = file("rooms.xml");
        String properties = file("properties.xml");
        mod.received.clear();
        call(mod, "AdminGetRoomsList");
        call(mod, "AdminCreateNewRoom", map("roomId", "x", "name", "X"));
        call(mod, "SettingsSetPropertyList", map("guestMode", "0"));
        call(mod, "CreateVideoPreset", map("name", "HD"));
        call(mod, "CreateFilter", map("key", "darn"));
        assertTrue(mod.received.isEmpty());
        assertEquals(rooms, file("rooms.xml"));
        assertEquals(properties, file("properties.xml"));
        assertTrue(!file("video_presets.xml").contains("HD") && !file("filters.xml").contains("darn"));
    }
}
