/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on the address that the code's host names resolve to through the hosts
 * setting (stubs/hosts), on ports 80 and 9988. It answers the SOAP doAction at
 * /services/CallWebService by running the operation that classPath names on jsonStr (another SOAP
 * method, such as RedXml's getProjectInfo, runs the operation of its own name on its parameters), over an
 * in-memory State loaded from the seed files in stubs/seed/, and the same operations in SocketComm's
 * form (a line with classPath, a line with the JSON array; the reply is one line). One class per
 * area registers its operations and its plain HTTP paths.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.telnorix.risk.service.Constant_NetWork;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Backend {

    /** One backend operation: the request's JSON array in, the reply's JSON array out. */
    public interface Op {
        JSONArray run(JSONArray args) throws Exception;
    }

    static final int[] PORTS = {80, 9988};
    private static Backend instance;

    public final State state;
    private final Map<String, Op> ops = new HashMap<>();
    private final Map<String, HttpHandler> paths = new LinkedHashMap<>();

    private Backend(State state) {
        this.state = state;
        AccountOps.register(this);
        RegistrationOps.register(this);
        CourseOps.register(this);
        AttendanceOps.register(this);
        CommunityOps.register(this);
        DangerOps.register(this);
        PersonOps.register(this);
        WebOps.register(this);
        VideoOps.register(this);
    }

    /** Starts the stand-in's servers once; each call gives it a fresh state loaded from the seed files. */
    public static synchronized Backend start() throws IOException {
        boolean first = instance == null;
        instance = new Backend(State.load());
        if (first) {
            InetAddress address = InetAddress.getByName("service.example");
            for (int port : PORTS) {
                HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
                server.createContext("/", exchange -> instance.handle(exchange));
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            }
            ServerSocket sockets = new ServerSocket(Constant_NetWork.SOCKET_PORT, 50, address);
            Thread thread = new Thread(() -> serveSockets(sockets), "backend-socket");
            thread.setDaemon(true);
            thread.start();
        }
        return instance;
    }

    public void op(String classPath, Op op) {
        ops.put(classPath, op);
    }

    /** Serves every request whose path starts with prefix. */
    public void path(String prefix, HttpHandler handler) {
        paths.put(prefix, handler);
    }

    /** Runs one operation as the SOAP call does; null for an unknown classPath. */
    public JSONArray call(String classPath, JSONArray args) throws Exception {
        Op op = ops.get(classPath);
        if (op == null) {
            return null;
        }
        synchronized (state) {
            return op.run(args == null ? new JSONArray() : args);
        }
    }

    private static void serveSockets(ServerSocket sockets) {
        while (true) {
            try (Socket socket = sockets.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String classPath = in.readLine();
                String jsonStr = in.readLine();
                JSONArray reply = instance.call(classPath, jsonStr == null || jsonStr.isEmpty() ? null : new JSONArray(jsonStr));
                OutputStream out = socket.getOutputStream();
                out.write(((reply == null ? "" : reply.toString()) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                System.out.println("backend socket: " + e);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.contains("/services/")) {
                soap(exchange);
                return;
            }
            String longest = null;
            for (String prefix : paths.keySet()) {
                if (path.startsWith(prefix) && (longest == null || prefix.length() > longest.length())) {
                    longest = prefix;
                }
            }
            if (longest == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (state) {
                    paths.get(longest).handle(exchange);
                }
            }
        } catch (Exception e) {
            System.out.println("backend: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body(exchange)));
        Element method = firstElement(doc.getElementsByTagNameNS("*", "Body").item(0));
        String classPath = method.getLocalName();
        JSONArray args = new JSONArray();
        if ("doAction".equals(classPath)) {
            classPath = text(method, "classPath");
            String jsonStr = text(method, "jsonStr");
            args = jsonStr == null || jsonStr.isEmpty() ? null : new JSONArray(jsonStr);
        } else {
            for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.put(n.getTextContent());
                }
            }
        }
        JSONArray reply = call(classPath, args);
        String xml;
        int status = 200;
        if (reply == null) {
            status = 500;
            xml = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>"
                    + escape("no operation " + classPath) + "</faultstring></soapenv:Fault>";
        } else {
            xml = "<ns:" + method.getLocalName() + "Response xmlns:ns=\"" + method.getNamespaceURI() + "\"><ns:return>"
                    + escape(reply.toString()) + "</ns:return></ns:" + method.getLocalName() + "Response>";
        }
        xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + xml + "</soapenv:Body></soapenv:Envelope>";
        send(exchange, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String text(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        if (list.getLength() == 0) {
            list = parent.getElementsByTagName(localName);
        }
        if (list.getLength() == 0) {
            return null;
        }
        Element e = (Element) list.item(0);
        return "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
                || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"))
                ? null : e.getTextContent();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The request body. */
    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The query's parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
