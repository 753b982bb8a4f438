package velvabex.red5.videochat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.red5.io.utils.ObjectMap;

import red5standin.Red5StandIn;
import red5standin.Red5StandIn.Client;
import velvabex.v51.common.utils.FCFile;
import velvabex.v51.common.utils.FCXml;

/**
 * Each test starts the application as red5-web.xml builds it, on a settings directory of its own,
 * and makes its calls as Red5 does, through the Red5 stand-in's connections.
 */
public abstract class ChatTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected File settings;
    protected Red5StandIn server;
    private int connections = 0;

    /** Bean properties put over red5-web.xml's for this class, as name, value, ... */
    protected String[] properties() {
        return new String[0];
    }

    @Before
    public void startServer() {
        settings = new File(folder.getRoot(), "settings");
        server = start(properties());
    }

    protected Red5StandIn start(String... properties) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("fcDirectorySettings", settings.getPath());
        map.put("fcLogFile", new File(folder.getRoot(), "log.txt").getPath());
        for (int i = 0; i < properties.length; i += 2) {
            map.put(properties[i], properties[i + 1]);
        }
        return new Red5StandIn(Red5StandIn.RED5_WEB_XML, map, null);
    }

    /** Each connection gets a name of its own, so that one user name may connect twice. */
    protected Client connect(String name, String ip) {
        return server.connect(name + "#" + (++connections), ip);
    }

    protected Client login(String name, String password) throws Exception {
        Client client = connect(name, "127.0.0.1");
        call(client, "Login", map("name", name, "password", password, "level", "user", "gender", "female"));
        return client;
    }

    protected Client login(String name) throws Exception {
        return login(name, "");
    }

    protected Client loginIn(String room, String name) throws Exception {
        Client client = login(name);
        call(client, "JoinToRoom", room, "true");
        return client;
    }

    protected void call(Client client, String method, Object... args) throws Exception {
        server.call(client.name, method, args);
    }

    protected static ObjectMap<String, Object> map(Object... keysAndValues) {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Login fields as a client sends them in "crypt": XORed with the key, then Base64. */
    protected static String crypt(String fields) {
        byte[] key = "fcVideochatXorKey".getBytes(StandardCharsets.UTF_8);
        byte[] data = fields.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return Base64.getEncoder().encodeToString(data);
    }

    /** The XML messages the client received whose root is this tag, each checked to be well-formed. */
    protected static List<String> xml(Client client, String tag) {
        List<String> found = new ArrayList<String>();
        synchronized (client.received) {
            for (String line : client.received) {
                String message = line.substring(line.indexOf(' ') + 1);
                if (line.startsWith("onXml ") && (message.startsWith("<" + tag + " ") || message.startsWith("<" + tag + ">"))) {
                    if (FCXml.xmlToDocument(message) == null) {
                        throw new AssertionError("not well-formed: " + message);
                    }
                    found.add(message);
                }
            }
        }
        return found;
    }

    /** The last message with this root tag, or "" when none came. */
    protected static String last(Client client, String tag) {
        List<String> found = xml(client, tag);
        return found.isEmpty() ? "" : found.get(found.size() - 1);
    }

    protected static String await(Client client, String tag, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (last(client, tag).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return last(client, tag);
    }

    protected String file(String name) {
        return FCFile.loadFile(new File(settings, name).getPath());
    }
}
