/*
 * Keeps a ForumAccount per forum module, keyed by module id, and turns each API operation into one
 * HTTP call against that account's base address. One user name and password pair is shared by all
 * accounts; signIn and signUp read it. The session token from sign-in is stored per account and
 * sent on every later call to that forum. call parses each answer into success, message and a data
 * object; the public methods map data into entities or text lines, or return a failed ApiResult
 * with the server's message.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.data.Module;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.entity.forum.ForumUser;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.web.api.ApiResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The forums' HTTP client: one ForumAccount per forum module, at the module's address. Signs in
 * with userName and password; the session travels in the X-Session header.
 */
public final class ForumApiManager {
    /**
     * Shared by every forum; ForumSignInActivity sets them before signing in and clears them with
     * setCredentials(null, null) on failure.
     */
    public String userName;
    public String password;
    /**
     * Filled once in the constructor and not changed afterwards.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    public ForumApiManager(Iterable<Module> modules) {
        for (Module module : modules) {
            // Only Forum modules get an account, so getAccount returns null for any other id.
            if ("Forum".equals(module.type)) {
                accounts.put(module.id, new ForumAccount(module.id, module.url));
            }
        }
    }

    public ForumAccount getAccount(long moduleId) {
        return accounts.get(moduleId);
    }

    public boolean hasCredentials() {
        // TextUtils.isEmpty treats null and "" alike, so both a missing field and a blank one
        // fail.
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public ApiResult<ForumConfig> loadConfig(long moduleId) throws IOException, JSONException {
        ForumAccount account = getAccount(moduleId);
        // The config is stored on the account only after a successful answer; a refusal leaves the
        // earlier config in place.
        ApiResult<JSONObject> result = call(account, "GET", "/api/config", null);
        if (!result.success) {
            return new ApiResult<ForumConfig>(false, null, result.message);
        }
        ForumConfig config = new ForumConfig();
        // optString with a null fallback leaves a switch null when the server omits it, and
        // ForumAccount reads that as off.
        config.signUpEnabled = result.data.optString("signUpEnabled", null);
        config.peopleEnabled = result.data.optString("peopleEnabled", null);
        config.guestSearchEnabled = result.data.optString("guestSearchEnabled", null);
        config.messageEnabled = result.data.optString("messageEnabled", null);
        config.conversationEnabled = result.data.optString("conversationEnabled", null);
        config.peopleHidden = result.data.optString("peopleHidden", null);
        account.config = config;
        return new ApiResult<ForumConfig>(true, config, result.message);
    }

    /** Signs in with userName and password; without them nothing is asked of the server. */
    public ApiResult<ForumUser> signIn(long moduleId) throws IOException, JSONException {
        if (!hasCredentials()) {
            return new ApiResult<ForumUser>(false, null, null);
        }
        ForumAccount account = getAccount(moduleId);
        // Cleared before the request so no old session header is sent with the sign-in.
        account.sessionToken = null;
        JSONObject body = new JSONObject().put("userName", userName).put("password", password);
        ApiResult<JSONObject> result = call(account, "POST", "/api/signin", body);
        if (!result.success) {
            // The token stays null after a refusal, so later calls go without a session.
            return new ApiResult<ForumUser>(false, null, result.message);
        }
        ForumUser user = new ForumUser();
        // userId, userName and token are required; if a successful answer lacks one, getLong or
        // getString throws JSONException.
        user.userId = result.data.getLong("userId");
        user.userName = result.data.getString("userName");
        user.avatarUrl = result.data.optString("avatarUrl", null);
        account.sessionToken = result.data.getString("token");
        account.user = user;
        return new ApiResult<ForumUser>(true, user, result.message);
    }

    /** Asks the server to add a member with userName and password; signing in is a step of its own. */
    public ApiResult<Void> signUp(long moduleId) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("userName", userName).put("password", password);
        ApiResult<JSONObject> result = call(getAccount(moduleId), "POST", "/api/signup", body);
        // Only success and message are passed on; no data is returned and no token is stored.
        return new ApiResult<Void>(result.success, null, result.message);
    }

    /** Ends the session on the server; the session is dropped here whatever the server says. */
    public boolean signOut(long moduleId) {
        ForumAccount account = getAccount(moduleId);
        try {
            // Without a token no request is made and false is returned; the call runs before
            // finally clears the token.
            return account.sessionToken != null && call(account, "POST", "/api/signout", new JSONObject()).success;
        } catch (Exception ex) {
            ErrorReporter.report(ex);
            return false;
        } finally {
            // Runs on every path, including an exception, so the account holds no token once
            // signOut returns.
            account.sessionToken = null;
        }
    }

    public ApiResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        ApiResult<JSONObject> result = call(getAccount(moduleId), "GET", "/api/statistics", null);
        if (!result.success) {
            return new ApiResult<ForumStatistics>(false, null, result.message);
        }
        ForumStatistics statistics = new ForumStatistics();
        // Each counter is null when its key is absent or JSON null, e.g. an answer without
        // guestOnline leaves that field null.
        statistics.totalThreads = optLong(result.data, "totalThreads");
        statistics.totalPosts = optLong(result.data, "totalPosts");
        statistics.totalMembers = optLong(result.data, "totalMembers");
        statistics.activeMembers = optLong(result.data, "activeMembers");
        statistics.totalOnline = optLong(result.data, "totalOnline");
        statistics.guestOnline = optLong(result.data, "guestOnline");
        return new ApiResult<ForumStatistics>(true, statistics, result.message);
    }

    /** The forum's members by name. */
    public ApiResult<List<String>> getPeople(long moduleId) throws IOException, JSONException {
        return lines(call(getAccount(moduleId), "GET", "/api/people", null), "name");
    }

    /** The signed-in member's messages, each as sender and subject. */
    public ApiResult<List<String>> getMessages(long moduleId) throws IOException, JSONException {
        // Each item becomes one line, e.g. from "admin" and subject "Welcome" make "admin:
        // Welcome".
        return lines(call(getAccount(moduleId), "GET", "/api/messages", null), "from", "subject");
    }

    /** The titles of the signed-in member's conversations. */
    public ApiResult<List<String>> getConversations(long moduleId) throws IOException, JSONException {
        return lines(call(getAccount(moduleId), "GET", "/api/conversations", null), "title");
    }

    /** A member's name with the number of threads they started and posts they wrote. */
    public ApiResult<ForumUser> getProfile(long moduleId, long userId) throws IOException, JSONException {
        // The id is a long, so it goes into the query string without encoding.
        ApiResult<JSONObject> result = call(getAccount(moduleId), "GET", "/api/profile?userId=" + userId, null);
        if (!result.success) {
            return new ApiResult<ForumUser>(false, null, result.message);
        }
        ForumUser user = new ForumUser();
        user.userId = result.data.getLong("userId");
        user.userName = result.data.getString("userName");
        user.threads = result.data.getLong("threads");
        user.posts = result.data.getLong("posts");
        return new ApiResult<ForumUser>(true, user, result.message);
    }

    /** The thread titles and post texts that contain the query. */
    public ApiResult<List<String>> search(long moduleId, String query) throws IOException, JSONException {
        // URLEncoder form-encodes the query, e.g. "past tense" is sent as past+tense.
        return lines(call(getAccount(moduleId), "GET", "/api/search?query=" + URLEncoder.encode(query, "UTF-8"), null), "text");
    }

    /** Each of the answer's items as one line: its fields joined by ": ". */
    private static ApiResult<List<String>> lines(ApiResult<JSONObject> result, String... fields) throws JSONException {
        if (!result.success) {
            return new ApiResult<List<String>>(false, null, result.message);
        }
        List<String> lines = new ArrayList<String>();
        // A successful answer must carry an items array in its data object, or getJSONArray
        // throws.
        JSONArray items = result.data.getJSONArray("items");
        for (int index = 0; index < items.length(); index++) {
            StringBuilder line = new StringBuilder();
            for (String field : fields) {
                // The separator is added only once the line has text, so an empty first field
                // drops it: from "" and subject "Hi" give just "Hi". A missing field throws.
                line.append(line.length() > 0 ? ": " : "").append(items.getJSONObject(index).getString(field));
            }
            lines.add(line.toString());
        }
        return new ApiResult<List<String>>(true, lines, result.message);
    }

    private static Long optLong(JSONObject json, String name) throws JSONException {
        // isNull is true both for a missing key and for an explicit null.
        return json.isNull(name) ? null : json.getLong(name);
    }

    /** Sends a request and reads the server's {success, message, data} answer. */
    private ApiResult<JSONObject> call(ForumAccount account, String method, String path, JSONObject body) throws IOException, JSONException {
        // The account's address and the path are joined directly, so the path's leading slash is
        // the only separator.
        HttpURLConnection connection = (HttpURLConnection) new URL(account.url + path).openConnection();
        try {
            // The connect and read timeouts are both ten seconds; a timeout reaches the caller as
            // an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method);
            if (account.sessionToken != null) {
                // Whenever the account has a token, it goes on every request, including sign-out.
                connection.setRequestProperty("X-Session", account.sessionToken);
            }
            if (body != null) {
                // Only requests with a body are marked for output; GET calls pass null.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            // Codes of 400 and above are read from the error stream, so a refusal's JSON message
            // still reaches the caller.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // An empty body parses as {}, which gives success false, no data and a null
                // message.
                JSONObject answer = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
                return new ApiResult<JSONObject>(answer.optBoolean("success"), answer.optJSONObject("data"), answer.optString("message", null));
            }
        } finally {
            // Disconnects after the answer is read, or on any exception.
            connection.disconnect();
        }
    }
}
