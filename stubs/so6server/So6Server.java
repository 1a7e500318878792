/*
 * Stand-in for the so6 server, which cannot be had here: a small HTTP server on this machine that
 * keeps its synchronizer queues, patches, binary extensions, workspaces and connections in memory
 * and answers the so6 client (ClientIHttpClient) and the dataflow request of Test.
 */
package so6server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * POSTs to /ls-so6/so6 name their action in the so6.action header and the queue in
 * so6.synchronizer.uri; a GET with action=getDataflow answers the network of the queue named by
 * its path. Status codes: 200 (202 for an accepted patch), 402 bad login or password, 404 a ticket
 * that does not follow, 405 no such patch, 403 anything else.
 */
public class So6Server {

    static class Queue {
        long lastTicket;
        List<Patch> patches = new ArrayList<>();
        Set<String> binExts = new LinkedHashSet<>();
    }

    static class Patch {
        long from, to;
        byte[] data;
    }

    static class WsConnection {
        String id, wsId, queue, name, wscPath;
        long ticket;
    }

    /** Thrown to answer with a status code other than 200. */
    static class Status extends Exception {
        int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String login, password;
    private final Map<String, Queue> queues = new LinkedHashMap<>();
    /** Workspace id to name. */
    private final Map<String, String> workspaces = new LinkedHashMap<>();
    private final Map<String, WsConnection> connections = new LinkedHashMap<>();
    private int connectionCount;

    /**
     * @param login the one login accepted, or null to accept any
     */
    public So6Server(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /**
     * Starts a server on the loopback address; port 0 takes a free one.
     */
    public static HttpServer start(int port, String login, String password) throws IOException {
        So6Server so6 = new So6Server(login, password);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ls-so6/so6", so6::serve);
        server.createContext("/", so6::serveDataflow);
        server.start();
        return server;
    }

    /**
     * Arguments: port [login password]
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1 && args.length != 3) {
            System.err.println("Usage: So6Server port [login password]");
            System.exit(1);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args.length == 3 ? args[1] : null,
                args.length == 3 ? args[2] : null);
        System.out.println("so6 server stand-in at http://localhost:" + server.getAddress().getPort() + "/ls-so6/so6");
    }

    private synchronized void serveDataflow(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if ("GET".equals(exchange.getRequestMethod()) && query != null && query.contains("action=getDataflow")) {
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            answer(exchange, 200, utf8(queueNetwork(path)));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        byte[] answer = new byte[0];
        try {
            if (login != null && !(login.equals(header(exchange, "login")) && password.equals(header(exchange, "password"))))
                throw new Status(402, "bad login or password");
            byte[] result = act(exchange, header(exchange, "so6.action"), body);
            if (result != null) answer = result;
            if ("sendPatch".equals(header(exchange, "so6.action"))) code = 202;
        } catch (Status s) {
            code = s.code;
            answer = utf8(s.getMessage());
        } catch (RuntimeException e) {
            // A missing or malformed header
            code = 403;
            answer = utf8(String.valueOf(e));
        }
        answer(exchange, code, answer);
    }

    /**
     * Does the action on the state.
     *
     * @return the answer's body, or null for none
     */
    private byte[] act(HttpExchange exchange, String action, byte[] body) throws Status {
        String wsId = header(exchange, "so6.ws.id");
        // Where the header comes twice, the last value is the action's own.
        String uri = header(exchange, "so6.synchronizer.uri");
        Queue queue = queue(uri);
        switch (String.valueOf(action)) {
        case "createWorkspace":
            workspaces.putIfAbsent(wsId, wsId);
            return null;
        case "removeWorkspace":
            workspace(wsId);
            workspaces.remove(wsId);
            connections.values().removeIf(c -> c.wsId.equals(wsId));
            return null;
        case "addWsConnection": {
            workspace(wsId);
            WsConnection c = new WsConnection();
            c.id = uri + "/connection" + (++connectionCount);
            c.wsId = wsId;
            c.queue = uri;
            c.name = header(exchange, "so6.ws.name");
            c.wscPath = header(exchange, "so6.wsc.path");
            connections.put(c.id, c);
            workspaces.put(wsId, c.name);
            return utf8(c.id);
        }
        case "removeWsConnection": {
            WsConnection c = connections.get(uri);
            if (c == null || !c.wsId.equals(wsId)) throw new Status(403, "no such connection: " + uri);
            connections.remove(uri);
            return null;
        }
        case "notifyQueue": {
            WsConnection c = connections.get(header(exchange, "so6.replica.uri"));
            if (c == null) throw new Status(403, "no such connection");
            c.ticket = Long.parseLong(header(exchange, "so6.replica.ticket"));
            return null;
        }
        case "addBinExt":
            queue.binExts.add(formParameter(body, "so6.bin.ext"));
            return null;
        case "removeBinExt":
            queue.binExts.remove(formParameter(body, "so6.bin.ext"));
            return null;
        case "getBinExt":
            return utf8(String.join(" ", queue.binExts));
        case "getLastTicket":
            exchange.getResponseHeaders().set("lastTicket", Long.toString(queue.lastTicket));
            return null;
        case "sendPatch": {
            Patch p = new Patch();
            p.from = Long.parseLong(header(exchange, "so6.patch.from.ticket"));
            p.to = Long.parseLong(header(exchange, "so6.patch.to.ticket"));
            if (p.from > p.to || (Boolean.parseBoolean(header(exchange, "so6.validate.ticket.number"))
                    && p.from != queue.lastTicket + 1))
                throw new Status(404, "tickets " + p.from + "-" + p.to + " do not follow " + queue.lastTicket);
            p.data = body;
            queue.patches.add(p);
            queue.lastTicket = p.to;
            return null;
        }
        case "listPatch": {
            StringBuilder list = new StringBuilder();
            for (Patch p : queue.patches) list.append(p.from + " " + p.to + " " + p.data.length + "\n");
            return utf8(list.toString());
        }
        case "getPatch": {
            long ticket = Long.parseLong(header(exchange, "so6.patch.ticket"));
            return patches(exchange, queue, ticket, ticket);
        }
        case "getPatch2":
            return patches(exchange, queue, Long.parseLong(header(exchange, "so6.patch.from.ticket")),
                    Long.parseLong(header(exchange, "so6.patch.to.ticket")));
        case "getNetworkFromQueue":
            return utf8(queueNetwork(header(exchange, "so6.queue.id")));
        case "getNetworkFromWorkspace":
            return utf8(workspaceNetwork(wsId));
        default:
            throw new Status(403, "unknown action: " + action);
        }
    }

    /**
     * The patches that run from the ticket from to the ticket to, one after the other, as one
     * file named in the patchName header; getPatch asks for the one patch that starts at its ticket.
     */
    private byte[] patches(HttpExchange exchange, Queue queue, long from, long to) throws Status {
        if (from > to || from < 1 || from > queue.lastTicket)
            throw new Status(404, "invalid ticket " + from);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        long next = from;
        long last = -1;
        while (next <= to) {
            Patch p = patchFrom(queue, next);
            if (p == null) break;
            data.writeBytes(p.data);
            last = p.to;
            next = p.to + 1;
        }
        if (last == -1 || (from != to && last != to))
            throw new Status(405, "no patch for tickets " + from + "-" + to);
        exchange.getResponseHeaders().set("patchName", "patch_" + from + "_" + last);
        return data.toByteArray();
    }

    private Patch patchFrom(Queue queue, long ticket) {
        for (Patch p : queue.patches) if (p.from == ticket) return p;
        return null;
    }

    private Queue queue(String uri) {
        return uri == null ? null : queues.computeIfAbsent(uri, u -> new Queue());
    }

    private void workspace(String wsId) throws Status {
        if (!workspaces.containsKey(wsId)) throw new Status(403, "no such workspace: " + wsId);
    }

    /**
     * The network file that So6NetworkHandler reads: the synchronizer, its connections and their
     * workspaces.
     */
    private String queueNetwork(String uri) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<network>\n");
        xml.append(" <synchronizer").append(attributes("id", uri, "label", queue(uri).lastTicket)).append(">\n");
        for (WsConnection c : connections.values()) {
            if (!c.queue.equals(uri)) continue;
            xml.append("  <connection").append(connectionAttributes(c)).append(">\n");
            xml.append("   <workspace").append(attributes("id", c.wsId, "label", workspaces.get(c.wsId))).append("/>\n");
            xml.append("  </connection>\n");
        }
        return xml.append(" </synchronizer>\n</network>\n").toString();
    }

    /**
     * The same network seen from a workspace: the workspace, its connections and their
     * synchronizers.
     */
    private String workspaceNetwork(String wsId) throws Status {
        workspace(wsId);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<network>\n");
        xml.append(" <workspace").append(attributes("id", wsId, "label", workspaces.get(wsId))).append(">\n");
        for (WsConnection c : connections.values()) {
            if (!c.wsId.equals(wsId)) continue;
            xml.append("  <connection").append(connectionAttributes(c)).append(">\n");
            xml.append("   <synchronizer").append(attributes("id", c.queue, "label", queue(c.queue).lastTicket)).append("/>\n");
            xml.append("  </connection>\n");
        }
        return xml.append(" </workspace>\n</network>\n").toString();
    }

    private String connectionAttributes(WsConnection c) {
        return attributes("id", c.id, "label", c.ticket, "ConnectionName", c.name, "WscPath", c.wscPath);
    }

    private static String attributes(Object... namesAndValues) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String value = String.valueOf(namesAndValues[i + 1]).replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;").replace("\"", "&quot;");
            s.append(' ').append(namesAndValues[i]).append("=\"").append(value).append('"');
        }
        return s.toString();
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String header(HttpExchange exchange, String name) {
        List<String> values = exchange.getRequestHeaders().get(name);
        return values == null ? null : values.get(values.size() - 1);
    }

    /**
     * A parameter of an application/x-www-form-urlencoded body.
     */
    private static String formParameter(byte[] body, String name) {
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).equals(name) && nameValue.length == 2)
                return URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
        }
        throw new IllegalArgumentException("missing parameter " + name);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
