/*
 * Runs the chat server against a local JDK HTTP server that records every request URI, and checks
 * the exact query strings that the history, users and rooms-list plugins send to it. The handler
 * starts once per class on a free port. Before each test the recorded list is cleared and the
 * rooms reply is reset, and lastRequest picks the newest URI for a path. properties() points the
 * history and users plugins at the handler, while the rooms-list updater is switched on only in
 * its own test, through start.
 */
package velvabex.red5.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import red5standin.Red5StandIn.Client;

/** The plugins that report to a web handler, served here by the JDK's HTTP server. */
public class HttpPluginsTest extends ChatTestCase {

    /**
     * Shared by every test in the class; port 0 lets the system choose a free port, which url
     * reads back.
     */
    private static HttpServer handler;
    /**
     * Synchronized because the handler thread adds while the test thread reads; iteration in
     * lastRequest still locks the list by hand, as synchronizedList requires.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile so that a reply body a test swaps mid-run is seen by the handler thread.
     */
    private static volatile String rooms;

    @BeforeClass
    public static void serveHandler() throws Exception {
        handler = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        handler.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // Only /rooms gets a body; every other path gets an empty reply.
            byte[] body = exchange.getRequestURI().getPath().equals("/rooms") ? rooms.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells the JDK server there is no body, whereas 0 would mean chunked
            // encoding.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        handler.start();
    }

    @AfterClass
    public static void stopHandler() {
        // Delay 0 stops at once, without waiting for open exchanges.
        handler.stop(0);
    }

    private static String url(String path) {
        return "http://localhost:" + handler.getAddress().getPort() + path;
    }

    @Override
    protected String[] properties() {
        // Each plugin gets "1" to turn it on and a handler URL; the users URL already carries
        // "?site=1", and the expected requests show that the plugin appends "&action=..." to it.
        return new String[] {"fcPluginHistoryToDb", "1", "fcPluginHistoryToDbHttpHandler", url("/history"),
            "fcPluginUsersToDb", "1", "fcPluginUsersToDbHttpHandler", url("/users?site=1")};
    }

    @Before
    public void clearRequests() {
        requests.clear();
        rooms = "<rooms nextUpdate=\"1\"><room id=\"lobby\" maxUsers=\"10\"><name>Lobby</name></room></rooms>";
    }

    /** The last request to this handler path; the rooms-list updater goes on asking in the background. */
    private String lastRequest(String path) {
        String found = "";
        synchronized (requests) {
            for (String request : requests) {
                // Keeps overwriting, so the last match wins; the path + "?" prefix stops "/users"
                // from matching a longer path. If nothing matches it returns "", and assertEquals
                // then shows a readable diff.
                found = request.startsWith(path + "?") ? request : found;
            }
        }
        return found;
    }

    @Test
    public void historyReportsMessagesKicksAndBans() throws Exception {
        Client admin = login("admin", "admin");
        Client alice = loginIn("room_1", "alice");
        loginIn("room_1", "bob");
        loginIn("room_1", "carol");
        call(alice, "SendMessage", "room_1", map("toUser", "[all]", "fromUser", "alice", "content", "good day"));
        // The URI stays form-encoded: "[all]" arrives as %5Ball%5D and the space in "good day" as
        // "+"; roomId and the sender's IP follow the message fields.
        assertEquals("/history?action=save&toUser=%5Ball%5D&fromUser=alice&content=good+day&roomId=room_1&fromUserIp=127.0.0.1",
                lastRequest("/history"));
        call(admin, "KickUser", "bob");
        assertEquals("/history?action=kick&adminName=admin&userName=bob&userIp=127.0.0.1", lastRequest("/history"));
        // A ban adds its type, value (the banned name for a name ban) and minutes to the kick
        // fields.
        call(admin, "BanUser", map("name", "carol", "type", "name", "time", 10));
        assertEquals("/history?action=ban&adminName=admin&userName=carol&userIp=127.0.0.1&banType=name&banValue=carol&banMinutes=10",
                lastRequest("/history"));
    }

    @Test
    public void usersReportsLoginStatusAndLogout() throws Exception {
        Client alice = login("alice");
        // Login sends newUser with status online and the IP; a status change and a logout send
        // only the name.
        assertEquals("/users?site=1&action=newUser&name=alice&status=online&ip=127.0.0.1", lastRequest("/users"));
        call(alice, "ChangeStatus", "away");
        assertEquals("/users?site=1&action=userChangeStatus&name=alice&status=away", lastRequest("/users"));
        call(alice, "Logout");
        assertEquals("/users?site=1&action=userDisconnected&name=alice", lastRequest("/users"));
    }

    @Test
    public void roomsListUpdaterReplacesRoomsAndAsksAgain() throws Exception {
        // Replaces server with one that also runs the rooms-list updater, aimed at /rooms.
        server = start("fcPluginRoomsListUpdater", "1", "fcPluginRoomsListUpdaterHttpHandler", url("/rooms"));
        assertEquals("/rooms?action=update", lastRequest("/rooms"));
        // The count is taken after the first ask, so the later check proves the updater asked
        // again.
        int asked = requests.size();
        // The reply replaced the default rooms: lobby is present and room_1 is gone.
        assertTrue(file("rooms.xml").contains("id=\"lobby\" maxUsers=\"10\""));
        assertFalse(file("rooms.xml").contains("room_1"));
        Client alice = connect("alice", "127.0.0.1");
        call(alice, "GetRoomsList");
        assertFalse(last(alice, "roomsList").contains("room_1"));
        // Clearing makes await wait for a fresh roomsList pushed by the updater, not the one just
        // requested.
        alice.received.clear();
        assertTrue(await(alice, "roomsList", 5000).contains("<name><![CDATA[Lobby]]></name>"));
        assertTrue(requests.size() > asked);
        // The new reply makes the room private with a password; the next update must push that to
        // clients and write the password into rooms.xml.
        rooms = "<rooms nextUpdate=\"1\"><room id=\"lobby\" maxUsers=\"10\" isPrivate=\"true\"><name>Lobby</name><password>pw</password></room></rooms>";
        alice.received.clear();
        assertTrue(await(alice, "roomsList", 5000).contains("isPrivate=\"true\""));
        assertTrue(file("rooms.xml").contains("<password><![CDATA[pw]]></password>"));
    }
}
