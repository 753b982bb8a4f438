/*
 * Drives the admin console through Red5 calls and checks each change three ways: the reply the
 * admin gets, the broadcast another user sees, and the XML file written under the settings
 * directory. The last three tests restart the server on the same directory to show that saved
 * values are read back at start.
 */
package velvabex.red5.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import red5standin.Red5StandIn.Client;

/** The admin console's rooms, admins, bans, settings, presets and filters. */
public class AdminTest extends ChatTestCase {

    private Client admin;
    /**
     * A plain user who watches for broadcasts caused by the admin's changes.
     */
    private Client alice;

    @Before
    public void loginAdmin() throws Exception {
        admin = login("admin", "admin");
        alice = login("alice");
    }

    @Test
    public void adminRooms() throws Exception {
        // room_1 is present before any room is made here, so it comes with the starting data.
        call(admin, "AdminGetRoomsList");
        assertTrue(last(admin, "roomsList").contains("room_1"));
        call(admin, "AdminCreateNewRoom", map("roomId", "r9", "name", "Nine", "maxUsers", "9"));
        assertEquals("<roomCreated />", last(admin, "roomCreated"));
        // Read from alice, not the admin, so the new list must have been sent to other users too.
        assertTrue(last(alice, "roomsList").contains("<name><![CDATA[Nine]]></name>"));
        // maxUsers goes in as the text "9" and is saved as the attribute maxUsers="9" next to the
        // id.
        assertTrue(file("rooms.xml").contains("id=\"r9\" maxUsers=\"9\""));
        call(admin, "AdminUpdateRoom", map("roomId", "r9", "name", "Niner", "maxUsers", "3"));
        assertEquals("<roomUpdated />", last(admin, "roomUpdated"));
        assertTrue(file("rooms.xml").contains("Niner"));
        call(admin, "AdminDeleteRoom", map("roomId", "r9"));
        assertEquals("<roomDeleted />", last(admin, "roomDeleted"));
        // alice's newest roomsList must no longer name r9.
        assertFalse(last(alice, "roomsList").contains("r9"));
        assertFalse(file("rooms.xml").contains("r9"));
    }

    @Test
    public void adminAdmins() throws Exception {
        call(admin, "AdminCreateNewAdmin", map("name", "mod", "password", "pw", "level", "1", "description", "night"));
        assertEquals("<adminCreated />", last(admin, "adminCreated"));
        call(admin, "AdminGetAdminsList");
        // The first admin created gets the id admin_1, and the list carries getInfo's element
        // form.
        assertTrue(last(admin, "adminsList").contains("<admin id=\"admin_1\" level=\"1\"><name><![CDATA[mod]]></name>"));
        // oldName and newName are the same, so only the password and level are rewritten.
        call(admin, "AdminUpdateAdmin", map("oldName", "mod", "newName", "mod", "password", "pw2", "level", "1"));
        assertEquals("<adminUpdated />", last(admin, "adminUpdated"));
        assertTrue(file("admins.xml").contains("pw2"));
        // A fresh login with the new password shows that the update reaches login checks, not only
        // the file.
        assertTrue(last(login("mod", "pw2"), "login").contains("error=\"\" isAdmin=\"true\" adminLevel=\"1\""));
        call(admin, "AdminDeleteAdmin", map("name", "mod"));
        assertEquals("<adminDeleted />", last(admin, "adminDeleted"));
        assertFalse(file("admins.xml").contains("mod"));
    }

    @Test
    public void ipRangeBans() throws Exception {
        // The client's banId becomes the ban's id, as the list checked below shows.
        call(admin, "AdminCreateIRB", map("banId", "r1", "fromIp", "10.0.0.1", "toIp", "10.0.0.9", "description", "lab"));
        assertEquals("<banCreated />", last(admin, "banCreated"));
        call(admin, "AdminUpdateIRB", map("banId", "r1", "fromIp", "10.0.0.1", "toIp", "10.0.0.20", "description", "lab"));
        assertEquals("<banUpdated />", last(admin, "banUpdated"));
        call(admin, "AdminGetIRB");
        assertTrue(last(admin, "bansList").contains("<ban id=\"r1\" fromIp=\"10.0.0.1\" toIp=\"10.0.0.20\">"));
        assertTrue(file("bans_ip_ranges.xml").contains("10.0.0.20"));
        Client inside = connect("inside", "10.0.0.15");
        call(inside, "Login", map("name", "inside"));
        assertTrue(last(inside, "login").contains("error=\"LOGIN_BAN\""));
        call(admin, "AdminDeleteIRB", map("banId", "r1"));
        assertEquals("<banDeleted />", last(admin, "banDeleted"));
        assertFalse(file("bans_ip_ranges.xml").contains("r1"));
    }

    @Test
    public void userBans() throws Exception {
        // A ban of type name matches bob by user name.
        call(admin, "AdminCreateBanUser", map("banId", "b1", "name", "bob", "type", "name", "time", "60", "admin", "admin"));
        assertTrue(file("bans_users.xml").contains("<ban id=\"b1\" type=\"name\""));
        assertTrue(last(login("bob"), "login").contains("error=\"LOGIN_BAN\""));
        call(admin, "AdminUpdateBanUser", map("banId", "b1", "name", "127.0.0.1", "type", "ip", "time", "60", "admin", "admin"));
        assertEquals("<banUpdated />", last(admin, "banUpdated"));
        assertTrue(last(login("carol"), "login").contains("error=\"LOGIN_BAN\""));
        call(admin, "AdminDeleteBanUser", map("banId", "b1"));
        assertFalse(file("bans_users.xml").contains("b1"));
        // An empty error attribute means the login went through once the ban is gone.
        assertTrue(last(login("carol"), "login").contains("error=\"\""));
    }

    @Test
    public void settingsAreSavedAndReadAtNextStart() throws Exception {
        // The reply key sets the root tag of the answer, here mySettings instead of settings.
        call(alice, "SettingsGetPropertyList", map("reply", "mySettings"));
        assertTrue(last(alice, "mySettings").contains("<guestMode><![CDATA[1]]></guestMode>"));
        call(admin, "SettingsSetPropertyList", map("guestMode", "0"));
        assertEquals("<settings>success</settings>", last(admin, "settings"));
        // start builds a new server over the same settings directory; the old clients stay on the
        // old server, so a new connection reads the values.
        server = start(properties());
        Client bob = connect("bob", "127.0.0.1");
        call(bob, "SettingsGetPropertyList");
        assertTrue(last(bob, "settings").contains("<guestMode><![CDATA[0]]></guestMode>"));
    }

    @Test
    public void videoPresetsAreSavedAndReadAtNextStart() throws Exception {
        call(admin, "CreateVideoPreset", map("name", "HD", "fps", "30", "bandwidth", "0", "quality", "90", "audioRate", "44"));
        assertEquals("<videoPresetsCreate>preset added</videoPresetsCreate>", last(admin, "videoPresetsCreate"));
        call(admin, "UpdateVideoPreset", map("name", "HD", "fps", "25"));
        assertEquals("<videoPresetsUpdate>preset updated</videoPresetsUpdate>", last(admin, "videoPresetsUpdate"));
        // modem is not created in this test, so deleting it removes a preset present from the
        // start.
        call(admin, "DeleteVideoPreset", map("name", "modem"));
        assertEquals("<videoPresetsDelete>preset deleted</videoPresetsDelete>", last(admin, "videoPresetsDelete"));
        server = start(properties());
        Client bob = connect("bob", "127.0.0.1");
        call(bob, "VideoPresetGetList", map());
        assertTrue(last(bob, "videoPresets").contains("<name><![CDATA[HD]]></name><fps><![CDATA[25]]></fps>"));
        assertFalse(last(bob, "videoPresets").contains("modem"));
        // isCustomFormat switches to attribute form; the two spaces in "<item  name" are part of
        // the expected text.
        call(bob, "VideoPresetGetList", map("isCustomFormat", true, "reply", "presets"));
        assertTrue(last(bob, "presets").startsWith("<presets><videoWidth value=\"160\" />"));
        assertTrue(last(bob, "presets").contains("<item  name=\"HD\" fps=\"25\""));
    }

    @Test
    public void filtersAreSavedAndReadAtNextStart() throws Exception {
        // ignoreCase goes as a Boolean, the type a client's map carries, not as text.
        call(admin, "CreateFilter", map("key", "darn", "replace", "***", "ignoreCase", true));
        assertEquals("<filtersCreate>filter added</filtersCreate>", last(admin, "filtersCreate"));
        call(admin, "CreateFilter", map("key", "heck", "replace", "***"));
        call(admin, "UpdateFilter", map("key", "darn", "replace", "####"));
        assertEquals("<filtersUpdate>filter updated</filtersUpdate>", last(admin, "filtersUpdate"));
        call(admin, "DeleteFilter", map("key", "heck"));
        assertEquals("<filtersDelete>filter deleted</filtersDelete>", last(admin, "filtersDelete"));
        server = start(properties());
        Client bob = connect("bob", "127.0.0.1");
        call(bob, "FilterGetList", map("reply", "filters"));
        assertTrue(last(bob, "filters").contains("<key><![CDATA[darn]]></key><replace><![CDATA[####]]></replace>"));
        assertFalse(last(bob, "filters").contains("heck"));
        // Without a reply key the root stays filters, so last returns this newer, attribute-form
        // answer.
        call(bob, "FilterGetList", map("isCustomFormat", true));
        assertTrue(last(bob, "filters").contains("<filter  key=\"darn\" replace=\"####\""));
    }
}
