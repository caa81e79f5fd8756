/*
 * Stand-in for the forum's server, which can't be had here: HTTP with JSON on loopback. It keeps
 * the members (id, name, password, avatar), threads, posts and switches of forum-data.json beside
 * this file, and who is signed in; it checks passwords and computes every answer from that data.
 * Answers are {success, message, data}; a session travels in the X-Session header.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer implements HttpHandler {
    private static final long GUEST_WINDOW_MILLIS = 15 * 60 * 1000;
    public final Map<String, Object> switches = new LinkedHashMap<String, Object>();
    public final List<JSONObject> members = new ArrayList<JSONObject>();
    public final List<JSONObject> threads = new ArrayList<JSONObject>();
    public final List<JSONObject> posts = new ArrayList<JSONObject>();
    /** Session token to member id. */
    public final Map<String, Long> sessions = new LinkedHashMap<String, Long>();
    /** Guest address to the time of its last request. */
    private final Map<String, Long> guests = new LinkedHashMap<String, Long>();
    private final File folder;
    private final HttpServer http;

    private ForumServer(int port, File data) throws IOException, JSONException {
        folder = data.getParentFile();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        JSONObject forumSwitches = json.getJSONObject("switches");
        for (java.util.Iterator<String> keys = forumSwitches.keys(); keys.hasNext(); ) {
            String key = keys.next();
            switches.put(key, forumSwitches.getString(key));
        }
        addAll(json.getJSONArray("members"), members);
        addAll(json.getJSONArray("threads"), threads);
        addAll(json.getJSONArray("posts"), posts);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server with the data file's members, threads, posts and switches. */
    public static ForumServer start(int port) throws IOException, JSONException {
        return new ForumServer(port, new File("stubs/forumserver/forum-data.json"));
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8731;
        start(port);
        System.out.println("Forum server on http://127.0.0.1:" + port);
    }

    private static void addAll(JSONArray array, List<JSONObject> list) throws JSONException {
        for (int index = 0; index < array.length(); index++) {
            list.add(array.getJSONObject(index));
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatars/")) {
            File avatar = new File(new File(folder, "avatars"), new File(path).getName());
            send(exchange, avatar.isFile() ? 200 : 404, avatar.isFile() ? Files.readAllBytes(avatar.toPath()) : new byte[0], "image/png");
            return;
        }
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            String token = exchange.getRequestHeaders().getFirst("X-Session");
            Long memberId = token == null ? null : sessions.get(token);
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            if (token != null && memberId == null) {
                status = 401;
                answer.put("message", "Your session has expired. Please sign in again.");
            } else {
                if (memberId == null) {
                    guests.put(address, System.currentTimeMillis());
                }
                if (path.equals("/api/config")) {
                    answer.put("data", new JSONObject(switches));
                } else if (path.equals("/api/signin")) {
                    status = signIn(readBody(exchange), "http://" + exchange.getRequestHeaders().getFirst("Host"), answer);
                    guests.remove(address);
                } else if (path.equals("/api/signout")) {
                    sessions.remove(token);
                } else if (path.equals("/api/statistics")) {
                    answer.put("data", statistics());
                } else {
                    status = 404;
                    answer.put("message", "Not found: " + path);
                }
            }
            answer.put("success", status == 200);
        } catch (JSONException ex) {
            status = 400;
            answer = new JSONObject(Map.of("success", false, "message", "Bad request: " + ex.getMessage()));
        }
        send(exchange, status, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private int signIn(JSONObject request, String base, JSONObject answer) throws JSONException {
        for (JSONObject member : members) {
            if (member.getString("name").equalsIgnoreCase(request.optString("userName"))
                    && member.getString("password").equals(request.optString("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, member.getLong("id"));
                String avatar = member.optString("avatar");
                answer.put("message", "Welcome back, " + member.getString("name") + ".");
                answer.put("data", new JSONObject().put("userId", member.getLong("id")).put("userName", member.getString("name"))
                        .put("avatarUrl", avatar.isEmpty() ? null : base + "/avatars/" + avatar).put("token", token));
                return 200;
            }
        }
        answer.put("message", "Wrong user name or password.");
        return 403;
    }

    /** Counts from the data; member counts are left out while the forum hides its people. */
    private JSONObject statistics() throws JSONException {
        JSONObject counts = new JSONObject().put("totalThreads", threads.size()).put("totalPosts", posts.size());
        if (!"1".equals(switches.get("peopleHidden"))) {
            Set<Long> posters = new HashSet<Long>();
            for (JSONObject post : posts) {
                posters.add(post.getLong("memberId"));
            }
            counts.put("totalMembers", members.size()).put("activeMembers", posters.size());
        }
        long now = System.currentTimeMillis();
        int guestsOnline = 0;
        for (long seen : guests.values()) {
            guestsOnline += now - seen < GUEST_WINDOW_MILLIS ? 1 : 0;
        }
        int membersOnline = new HashSet<Long>(sessions.values()).size();
        return counts.put("totalOnline", membersOnline + guestsOnline).put("guestOnline", guestsOnline);
    }

    private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
