/*
 * Stand-in for the forum's server, which can't be had here: HTTP with JSON on loopback. It keeps
 * the members (id, name, password, avatar), threads, posts, messages, conversations and switches of
 * forum-data.json beside this file, and who is signed in; it signs up members, checks passwords and
 * computes every answer from that data.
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
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ForumServer implements HttpHandler {
    private static final long GUEST_WINDOW_MILLIS = 15 * 60 * 1000;
    public final Map<String, Object> switches = new LinkedHashMap<String, Object>();
    public final List<JSONObject> members = new ArrayList<JSONObject>();
    public final List<JSONObject> threads = new ArrayList<JSONObject>();
    public final List<JSONObject> posts = new ArrayList<JSONObject>();
    /** Each from fromId to toId, with a subject. */
    public final List<JSONObject> messages = new ArrayList<JSONObject>();
    /** Each with a title and the memberIds that take part. */
    public final List<JSONObject> conversations = new ArrayList<JSONObject>();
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
        addAll(json.getJSONArray("messages"), messages);
        addAll(json.getJSONArray("conversations"), conversations);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts a server with the data file's members, threads, posts, messages, conversations and switches. */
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
                } else if (path.equals("/api/signup")) {
                    status = signUp(readBody(exchange), answer);
                } else if (path.equals("/api/signout")) {
                    sessions.remove(token);
                } else if (path.equals("/api/statistics")) {
                    answer.put("data", statistics());
                } else if (path.equals("/api/people")) {
                    status = people(answer);
                } else if (path.equals("/api/messages") || path.equals("/api/conversations")) {
                    status = memberId == null ? refuse(answer, "Sign in to see your " + path.substring(5) + ".")
                            : ok(answer, path.equals("/api/messages") ? messages(memberId) : conversations(memberId));
                } else if (path.equals("/api/profile")) {
                    status = profile(Long.parseLong(param(exchange, "userId")), answer);
                } else if (path.equals("/api/search")) {
                    status = memberId == null && !"1".equals(switches.get("guestSearchEnabled"))
                            ? refuse(answer, "Sign in to search the forum.") : ok(answer, search(param(exchange, "query")));
                } else {
                    status = 404;
                    answer.put("message", "Not found: " + path);
                }
            }
            answer.put("success", status == 200);
        } catch (JSONException | RuntimeException ex) {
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

    /** Adds a member while sign-up is open; an empty or taken name or an empty password is refused. */
    private int signUp(JSONObject request, JSONObject answer) throws JSONException {
        String name = request.optString("userName").trim();
        String password = request.optString("password");
        if (!"1".equals(switches.get("signUpEnabled"))) {
            return refuse(answer, "Sign-up is closed.");
        }
        long lastId = 0;
        for (JSONObject member : members) {
            if (member.getString("name").equalsIgnoreCase(name)) {
                return refuse(answer, "The user name " + name + " is taken.");
            }
            lastId = Math.max(lastId, member.getLong("id"));
        }
        if (name.isEmpty() || password.isEmpty()) {
            return refuse(answer, "A user name and a password are needed.");
        }
        members.add(new JSONObject().put("id", lastId + 1).put("name", name).put("password", password).put("avatar", ""));
        answer.put("message", "Welcome, " + name + ".");
        return 200;
    }

    /** The members' names, unless the forum hides its people. */
    private int people(JSONObject answer) throws JSONException {
        if ("1".equals(switches.get("peopleHidden"))) {
            return refuse(answer, "The forum keeps its members hidden.");
        }
        JSONArray items = new JSONArray();
        for (JSONObject member : members) {
            items.put(new JSONObject().put("name", member.getString("name")));
        }
        return ok(answer, items);
    }

    /** The messages sent to the member, with the sender's name. */
    private JSONArray messages(long memberId) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject message : messages) {
            if (message.getLong("toId") == memberId) {
                items.put(new JSONObject().put("from", member(message.getLong("fromId")).getString("name")).put("subject", message.getString("subject")));
            }
        }
        return items;
    }

    /** The titles of the conversations that the member takes part in. */
    private JSONArray conversations(long memberId) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject conversation : conversations) {
            JSONArray memberIds = conversation.getJSONArray("memberIds");
            for (int index = 0; index < memberIds.length(); index++) {
                if (memberIds.getLong(index) == memberId) {
                    items.put(new JSONObject().put("title", conversation.getString("title")));
                }
            }
        }
        return items;
    }

    /** The member's name and how many threads they started and posts they wrote. */
    private int profile(long memberId, JSONObject answer) throws JSONException {
        JSONObject member = member(memberId);
        if (member == null) {
            answer.put("message", "No such member.");
            return 404;
        }
        int started = 0;
        for (JSONObject thread : threads) {
            started += thread.getLong("memberId") == memberId ? 1 : 0;
        }
        int written = 0;
        for (JSONObject post : posts) {
            written += post.getLong("memberId") == memberId ? 1 : 0;
        }
        answer.put("data", new JSONObject().put("userId", memberId).put("userName", member.getString("name"))
                .put("threads", started).put("posts", written));
        return 200;
    }

    /** Thread titles, then post texts, that contain the query, ignoring case. */
    private JSONArray search(String query) throws JSONException {
        String wanted = query.toLowerCase(Locale.ROOT);
        JSONArray items = new JSONArray();
        for (JSONObject thread : threads) {
            if (thread.getString("title").toLowerCase(Locale.ROOT).contains(wanted)) {
                items.put(new JSONObject().put("text", thread.getString("title")));
            }
        }
        for (JSONObject post : posts) {
            if (post.getString("text").toLowerCase(Locale.ROOT).contains(wanted)) {
                items.put(new JSONObject().put("text", post.getString("text")));
            }
        }
        return items;
    }

    private JSONObject member(long id) throws JSONException {
        for (JSONObject member : members) {
            if (member.getLong("id") == id) {
                return member;
            }
        }
        return null;
    }

    private static int ok(JSONObject answer, JSONArray items) throws JSONException {
        answer.put("data", new JSONObject().put("items", items));
        return 200;
    }

    private static int refuse(JSONObject answer, String message) throws JSONException {
        answer.put("message", message);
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

    private static String param(HttpExchange exchange, String name) throws UnsupportedEncodingException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
