// Stand-in for the Red5 server. No runnable Red5 server can be installed here, only its libraries,
// so this small program plays Red5's part and no more: it loads the web.handler bean from a
// red5-web.xml with Spring's bean factory, starts it on an application scope, and passes clients'
// calls to it from typed lines, printing every call the application makes on a client's connection.
// Connections, clients and the scope are JDK proxies of Red5's interfaces.
package red5standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.red5.io.utils.ObjectMap;
import org.red5.server.adapter.MultiThreadedApplicationAdapter;
import org.red5.server.api.IClient;
import org.red5.server.api.Red5;
import org.red5.server.api.scope.IScope;
import org.red5.server.api.scope.ScopeType;
import org.red5.server.api.service.IServiceCapableConnection;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;

/**
 * Builds the adapter from the descriptor and keeps a map of named clients, each with proxied
 * objects; connect, call and leave each make that client's connection current through
 * Red5.setConnectionLocal before calling the adapter, and run chooses one of them from a parsed
 * line.
 */
public class Red5StandIn {

    public static final String RED5_WEB_XML = "src/main/webapp/WEB-INF/red5-web.xml";

    /** A client's connection, and each call the application made on it as "method args". */
    public class Client {
        public final String name;
        public final IClient client;
        public final IServiceCapableConnection conn;
        public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

        Client(String name, String id, String ip) {
            this.name = name;
            this.client = proxy(IClient.class, (method, args) -> method.getName().equals("getId") ? id : null);
            // Apart from the cases listed here, this connection answers null, false or zero, where
            // a real Red5 connection gives real session data.
            this.conn = proxy(IServiceCapableConnection.class, (method, args) -> {
                switch (method.getName()) {
                    case "getClient": return client;
                    case "getRemoteAddress": return ip;
                    case "getScope": return scope;
                    // Connections here report connected even after leave, unlike Red5, where a
                    // closed connection reports false.
                    case "isConnected": return true;
                    // Calls that Red5 would send over the network to the remote client are only
                    // recorded in received and printed here.
                    case "invoke":
                    case "notify":
                        Object[] params = args.length > 1 && args[1] instanceof Object[] ? (Object[]) args[1] : new Object[0];
                        String line = (args[0] + " " + String.join(" ", Arrays.stream(params).map(String::valueOf).toArray(String[]::new))).trim();
                        received.add(line);
                        if (out != null) {
                            out.println(name + " <- " + line);
                        }
                        return null;
                    default: return null;
                }
            });
        }
    }

    public final MultiThreadedApplicationAdapter app;
    public final IScope scope;
    private final PrintStream out;
    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private int lastClientId = 0;

    /**
     * Loads web.handler from the descriptor, with the given bean properties put over its own, and
     * starts it as Red5 does.
     */
    public Red5StandIn(String red5WebXml, Map<String, String> properties, PrintStream out) {
        this.out = out;
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
        new XmlBeanDefinitionReader(factory).loadBeanDefinitions(new FileSystemResource(red5WebXml));
        properties.forEach((name, value) -> factory.getBeanDefinition("web.handler").getPropertyValues().add(name, value));
        this.app = (MultiThreadedApplicationAdapter) factory.getBean("web.handler");
        this.scope = proxy(IScope.class, (method, args) -> {
            switch (method.getName()) {
                case "getType": return ScopeType.APPLICATION;
                // The scope name is fixed here whatever the descriptor says.
                case "getName": return "videochat";
                case "getDepth": return 1;
                case "getClassLoader": return Red5StandIn.class.getClassLoader();
                default: return null;
            }
        });
        app.start(scope);
    }

    public Client connect(String name, String ip) {
        Client client = new Client(name, String.valueOf(++lastClientId), ip);
        clients.put(name, client);
        Red5.setConnectionLocal(client.conn);
        app.connect(client.conn, scope, new Object[0]);
        return client;
    }

    /** Calls the public method as Red5 dispatches a client's call, with that client's connection current. */
    public void call(String name, String method, Object... args) throws Exception {
        Red5.setConnectionLocal(clients.get(name).conn);
        try {
            try {
                // Only a method taking Object[] or no arguments is found, unlike Red5, which also
                // matches service methods by their parameter types.
                app.getClass().getMethod(method, Object[].class).invoke(app, new Object[] {args});
            } catch (NoSuchMethodException e) {
                app.getClass().getMethod(method).invoke(app);
            }
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    public void leave(String name) {
        Client client = clients.remove(name);
        Red5.setConnectionLocal(client.conn);
        app.disconnect(client.conn, scope);
        app.leave(client.client, scope);
    }

    /** Runs one typed line: connect NAME [IP], leave NAME, wait SECONDS, or NAME Method arg ... */
    public void run(String line) throws Exception {
        List<Object> words = parse(line.trim());
        if (words.isEmpty() || line.trim().startsWith("#")) {
            return;
        }
        String first = String.valueOf(words.get(0));
        if (first.equals("connect")) {
            connect(String.valueOf(words.get(1)), words.size() > 2 ? String.valueOf(words.get(2)) : "127.0.0.1");
        } else if (first.equals("leave")) {
            leave(String.valueOf(words.get(1)));
        } else if (first.equals("wait")) {
            Thread.sleep((long) (Double.parseDouble(String.valueOf(words.get(1))) * 1000));
        } else {
            call(first, String.valueOf(words.get(1)), words.subList(2, words.size()).toArray());
        }
    }

    /** Splits a line into words: "quoted text" may hold spaces, {key=value,key=value} is a map. */
    static List<Object> parse(String line) {
        List<Object> words = new ArrayList<Object>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '"' || c == '{') {
                int end = line.indexOf(c == '"' ? '"' : '}', i + 1);
                end = end < 0 ? line.length() : end;
                String text = line.substring(i + 1, end);
                words.add(c == '"' ? text : map(text));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words;
    }

    private static ObjectMap<String, Object> map(String text) {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        for (String pair : text.split(",")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                map.put(pair.substring(0, at).trim(), pair.substring(at + 1).trim());
            }
        }
        return map;
    }

    interface Handler {
        Object handle(Method method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Object[] given = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "equals": return self == given[0];
                case "hashCode": return System.identityHashCode(self);
                case "toString": return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                default:
                    Object result = handler.handle(method, given);
                    if (result == null && method.getReturnType().isPrimitive()) {
                        Class<?> r = method.getReturnType();
                        return r == boolean.class ? false : r == void.class ? null : r == long.class ? 0L
                                : r == int.class ? 0 : r == double.class ? 0.0 : r == float.class ? 0f : (Object) 0;
                    }
                    return result;
            }
        });
    }

    /** Reads lines from standard input until it ends; the argument is another red5-web.xml. */
    public static void main(String[] args) throws Exception {
        String home = System.getProperty("standin.home", ".");
        String red5WebXml = args.length > 0 ? args[0] : new File(home, RED5_WEB_XML).getPath();
        Red5StandIn server = new Red5StandIn(red5WebXml, Collections.<String, String>emptyMap(), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                server.run(line);
            } catch (Exception e) {
                System.out.println("! " + line + ": " + e);
            }
        }
        System.exit(0);
    }
}
