package stub.support;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the customer-support backend that ApiClient and the chat websocket talk to (the real
 * service can't be had). It keeps its state while it runs: devices, tickets and their events, uploaded
 * images, article votes and metrics. The FAQ manifest and its zip archive are built from a folder
 * holding faq.json and the articles' HTML files. Requests must carry the app's signature.
 *
 * An agent is played through plain endpoints: POST /agent/tickets/{id}/messages {"text"},
 * POST /agent/tickets/{id}/status {"status"}, GET /agent/tickets.
 *
 * Run: SupportServer DATA_DIR [PORT [TOKEN SECRET]] (the websocket listens on PORT + 1 when PORT is set).
 */
public final class SupportServer {
    private final File dataDir;
    private final String token;
    private final String secret;
    private final HttpServer http;
    private final ChatServer chat;
    private final String base;
    private int nextTicket = 1;
    private int nextFile = 1;

    public final Map<String, JSONObject> devices = new HashMap<>();
    public final Map<String, Ticket> tickets = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, int[]> votes = new HashMap<>();
    public final List<JSONObject> metrics = new ArrayList<>();
    /** The query of each request, in order; null for a request without one. */
    public final List<String> queries = new ArrayList<>();
    final Map<String, WebSocket> connections = new HashMap<>();

    public static final class Ticket {
        public final String id;
        public final String device;
        public String status = "ongoing";
        public final List<JSONObject> events = new ArrayList<>();

        Ticket(String id, String device) {
            this.id = id;
            this.device = device;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("status", status).put("events", new JSONArray(events));
        }
    }

    public SupportServer(File dataDir, int port, String token, String secret) throws IOException, InterruptedException {
        this.dataDir = dataDir;
        this.token = token;
        this.secret = secret;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        chat = new ChatServer(new InetSocketAddress("127.0.0.1", port == 0 ? 0 : port + 1));
        chat.setReuseAddr(true);
        chat.start();
        chat.started.await();
    }

    public String url() {
        return base;
    }

    public void stop() throws InterruptedException {
        http.stop(1);
        chat.stop(1000);
    }

    private static String now() {
        return String.format(Locale.ROOT, "%.3f", System.currentTimeMillis() / 1000d);
    }

    public synchronized boolean isConnected(String device) {
        return connections.containsKey(device);
    }

    /**
     * Stores the event on its ticket and, with relay, sends it to the device's chat connection.
     */
    synchronized JSONObject addEvent(Ticket ticket, JSONObject event, boolean relay) throws JSONException {
        event.put("ticket_id", ticket.id);
        if (!event.has("timestamp")) {
            event.put("timestamp", now());
        }
        if ("change_status".equals(event.getString("type"))) {
            ticket.status = event.getString("status");
        }
        ticket.events.add(event);
        WebSocket socket = connections.get(ticket.device);
        if (socket != null && relay) {
            socket.send(event.toString());
        }
        return event;
    }

    public synchronized Ticket createTicket(String device, String description) throws JSONException {
        Ticket ticket = new Ticket("t" + nextTicket++, device);
        tickets.put(ticket.id, ticket);
        addEvent(ticket, new JSONObject().put("type", "ticket_create").put("sender", "user").put("description", description), false);
        return ticket;
    }

    private JSONObject addImage(Ticket ticket, byte[] data, boolean relay) throws JSONException {
        String name = "f" + nextFile++ + ".jpg";
        files.put(name, data);
        String url = base + "/files/" + name;
        return addEvent(ticket, new JSONObject().put("type", "attachment").put("sender", "user").put("url", url).put("thumb_url", url), relay);
    }

    private JSONObject manifest() throws IOException, JSONException {
        JSONObject faq = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "faq.json").toPath()), StandardCharsets.UTF_8));
        return faq.put("url", base + "/faq/faq-" + faq.getInt("version") + ".zip");
    }

    private byte[] archive() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File file : dataDir.listFiles()) {
                if (file.getName().endsWith(".html")) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return out.toByteArray();
    }

    private boolean signed(HttpExchange ex) throws Exception {
        String seed = ex.getRequestHeaders().getFirst("X-Daike-Request-Seed");
        byte[] digest = MessageDigest.getInstance("MD5").digest((seed + secret).getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b));
        }
        return seed != null && sign.toString().equals(ex.getRequestHeaders().getFirst("X-Daike-Request-Signature"))
                && ("Token " + token).equals(ex.getRequestHeaders().getFirst("Authorization"));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            String[] p = path.split("/");
            synchronized (this) {
                queries.add(ex.getRequestURI().getRawQuery());
                if (path.startsWith("/files/") && files.containsKey(p[2])) {
                    send(ex, 200, "image/jpeg", files.get(p[2]));
                } else if (path.startsWith("/faq/")) {
                    File file = new File(dataDir, p[2]);
                    send(ex, 200, "application/octet-stream", p[2].endsWith(".zip") ? archive() : Files.readAllBytes(file.toPath()));
                } else if (path.startsWith("/agent/")) {
                    agent(ex, method, p, body);
                } else if (!signed(ex)) {
                    sendJson(ex, 401, new JSONObject().put("error", "bad signature"));
                } else {
                    api(ex, method, path, p, body, ex.getRequestHeaders().getFirst("X-Daike-UUID"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String method, String path, String[] p, byte[] body, String device) throws Exception {
        if (method.equals("POST") && path.equals("/api/devices")) {
            JSONObject info = new JSONObject(new String(body, StandardCharsets.UTF_8));
            devices.put(device, info.put("logins", devices.containsKey(device) ? devices.get(device).getInt("logins") + 1 : 1));
            JSONObject faq = manifest();
            JSONObject reply = new JSONObject().put("avatar", base + "/faq/avatar.png")
                    .put("faq", new JSONObject().put("version", faq.getInt("version")).put("css", base + "/faq/faq.css"));
            Ticket last = null;
            for (Ticket ticket : tickets.values()) {
                if (ticket.device.equals(device)) {
                    last = ticket;
                }
            }
            if (last != null && !last.status.equals("confirmed")) {
                reply.put("ongoing_ticket", last.toJson());
            } else if (last != null) {
                reply.put("last_ticket_id", last.id);
            }
            sendJson(ex, 200, reply);
        } else if (path.equals("/api/manifests/faq")) {
            sendJson(ex, 200, manifest());
        } else if (method.equals("GET") && path.equals("/api/tickets")) {
            JSONArray list = new JSONArray();
            for (Ticket ticket : tickets.values()) {
                if (ticket.device.equals(device)) {
                    list.put(ticket.toJson());
                }
            }
            sendJson(ex, 200, new JSONObject().put("tickets", list));
        } else if (method.equals("POST") && path.equals("/api/tickets")) {
            Map<String, Object> form = multipart(ex, body);
            Ticket ticket = createTicket(device, (String) form.get("description"));
            ticket.events.get(0).put("name", form.get("name")).put("email", form.get("email"));
            for (Object file : (List<?>) form.get("files")) {
                addImage(ticket, (byte[]) file, false);
            }
            sendJson(ex, 201, ticket.toJson());
        } else if (p.length == 5 && p[4].equals("attachments") && tickets.containsKey(p[3])) {
            List<?> images = (List<?>) multipart(ex, body).get("files");
            sendJson(ex, 201, addImage(tickets.get(p[3]), (byte[]) images.get(0), true));
        } else if (p.length == 4 && p[2].equals("tickets") && tickets.containsKey(p[3])) {
            sendJson(ex, 200, tickets.get(p[3]).toJson());
        } else if (method.equals("POST") && path.equals("/api/chats")) {
            sendJson(ex, 201, new JSONObject().put("endpoint", "ws://127.0.0.1:" + chat.getPort() + "/chat?device=" + device));
        } else if (method.equals("POST") && path.equals("/api/metrics")) {
            JSONArray list = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("metrics");
            for (int i = 0; i < list.length(); i++) {
                metrics.add(list.getJSONObject(i));
            }
            sendJson(ex, 201, new JSONObject().put("count", list.length()));
        } else if (p.length == 5 && p[2].equals("articles") && p[4].startsWith("vote_")) {
            int[] count = votes.computeIfAbsent(p[3], k -> new int[2]);
            count[p[4].equals("vote_up") ? 0 : 1]++;
            sendJson(ex, 200, new JSONObject().put("id", p[3]).put("up", count[0]).put("down", count[1]));
        } else {
            sendJson(ex, 404, new JSONObject().put("error", "not found"));
        }
    }

    private void agent(HttpExchange ex, String method, String[] p, byte[] body) throws Exception {
        if (method.equals("GET")) {
            JSONArray list = new JSONArray();
            for (Ticket ticket : tickets.values()) {
                list.put(ticket.toJson());
            }
            sendJson(ex, 200, new JSONObject().put("tickets", list));
            return;
        }
        Ticket ticket = tickets.get(p[3]);
        if (ticket == null) {
            sendJson(ex, 404, new JSONObject().put("error", "no ticket " + p[3]));
            return;
        }
        JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONObject event = new JSONObject().put("sender", "agent");
        if (p[4].equals("messages")) {
            event.put("type", "message").put("text", in.getString("text"));
        } else {
            event.put("type", "change_status").put("status", in.getString("status"));
        }
        sendJson(ex, 201, addEvent(ticket, event, true));
    }

    /**
     * The form's fields by name, and the bytes of every file part under "files".
     */
    private static Map<String, Object> multipart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Object> form = new HashMap<>();
        List<byte[]> parts = new ArrayList<>();
        form.put("files", parts);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            int next = indexOf(body, delimiter, from);
            if (next < 0) {
                break;
            }
            String part = new String(body, from, next - from, StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            int end = next - from;
            // the CR LF before a delimiter is the delimiter's; the client also ends each part with one
            for (int i = 0; i < 2 && end >= split + 6 && part.startsWith("\r\n", end - 2); i++) {
                end -= 2;
            }
            byte[] content = part.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                parts.add(content);
            } else {
                String name = headers.substring(headers.indexOf("name=\"") + 6);
                form.put(name.substring(0, name.indexOf('"')), new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /**
     * The chat websocket: stores each message or status change of the user and acknowledges it
     * with reply_to, the client's id for it.
     */
    private final class ChatServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        ChatServer(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String device = URI.create(handshake.getResourceDescriptor()).getQuery().substring("device=".length());
            conn.setAttachment(device);
            synchronized (SupportServer.this) {
                connections.put(device, conn);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                JSONObject json = new JSONObject(message);
                String type = json.getString("type");
                synchronized (SupportServer.this) {
                    Ticket ticket = tickets.get(json.optString("ticket_id"));
                    if (ticket == null || !(type.equals("message") || type.equals("change_status"))) {
                        return;
                    }
                    long id = json.getLong("id");
                    json.remove("id");
                    JSONObject event = addEvent(ticket, json.put("sender", "user"), false);
                    conn.send(new JSONObject(event.toString()).put("reply_to", id).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (SupportServer.this) {
                connections.remove(conn.<String>getAttachment(), conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        SupportServer server = new SupportServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 3 ? args[2] : "dk-app-token", args.length > 3 ? args[3] : "dk-app-secret");
        System.out.println("support backend at " + server.url() + ", chat websocket port " + server.chat.getPort());
    }
}
