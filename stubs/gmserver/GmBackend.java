// Stand-in for the publisher's sign-in/billing server (also answering, in runs here, the Twitter OAuth2 token exchange and the real-name check).
package gmserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local HTTP server on 127.0.0.1 answering the SDK's requests from the request itself: accounts per device
 * id and per provider id, binds kept in memory, tokens issued at sign-up. Requests to "/" are routed on the
 * form field "action" (the table at the top of com.global.sdk.manager.GmHttpManager); "/i/oauth2/authorize" is
 * Twitter's authorize page once the user has agreed, "/2/oauth2/token" the Twitter token exchange (PKCE, RFC 7636),
 * "/realname/api/v1/GAME_ID/check" the real-name check and "/realname/v1/profile/GAME_ID" the verification page,
 * which marks the user it names as verified. "/FEEDBACK_PATH/api/..." is the feedback service: threads of messages
 * (text fields and file names and sizes) per user, kept in memory.
 */
public class GmBackend {

    /** The server's system settings, as its operator set them. */
    private static final String SHARE_TYPE = "1";
    private static final boolean AGREEMENT_POPUP = true;
    private static final boolean REAL_NAME = true;

    private static final String GAME_ID = "gm-game";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final Pattern REALNAME_PATH = Pattern.compile("/realname/api/v1/([^/]+)/check");
    private static final Pattern PROFILE_PATH = Pattern.compile("/realname/v1/profile/([^/]+)");
    private static final Pattern FEEDBACK_PATH = Pattern.compile("/[^/]+/api/(poll|feedback/(create|reply|ignore|list|detail))");

    private static HttpServer server;

    /** Secret of this run: signs tokens and the real-name hash. */
    private static String secret;
    private static int nextUid;
    private static final Map<String, Account> byDevice = new HashMap<>();
    private static final Map<String, Account> byOpenId = new HashMap<>();
    private static final Map<String, Account> byToken = new HashMap<>();
    /** Twitter authorization code -> its client_id, redirect_uri, code_challenge_method and code_challenge. */
    private static final Map<String, String[]> twitterCodes = new HashMap<>();
    /** Twitter access token -> Twitter user id. */
    private static final Map<String, String> twitterUsers = new HashMap<>();
    private static final Map<String, Feedback> feedbacks = new LinkedHashMap<>();

    private static class Bind {
        String channel;
        String nickname;
        String face;
        String sex;
    }

    private static class Account {
        String uid;
        String token;
        String nickname;
        String face = "";
        String sex = "0";
        /** The channel the account was created with (guest, google, facebook, line, twitter). */
        String loginType;
        long created;
        /** Spent on purchases (USD); no billing route reaches this stand-in, so it stays 0. */
        double ltv;
        boolean closed;
        String closeRemark = "";
        /** Set once the user has opened their real-name verification page. */
        boolean verified;
        /** "" while none is set. */
        String password = "";
        final Map<String, Bind> binds = new LinkedHashMap<>();
    }

    /** A feedback thread: its creation's text fields, its messages, and how many of them the user has read. */
    private static class Feedback {
        String id;
        Account owner;
        JsonObject fields;
        boolean ignored;
        int read;
        final JsonArray messages = new JsonArray();
    }

    /** Starts the server once; sets the properties gm.server, gm.twitter.token and gm.realname. */
    public static synchronized void start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            secret = UUID.randomUUID().toString();
            nextUid = 100001;
            byDevice.clear();
            byOpenId.clear();
            byToken.clear();
            twitterCodes.clear();
            twitterUsers.clear();
            feedbacks.clear();
            server.createContext("/", GmBackend::handle);
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("gm.server", base + "/");
            System.setProperty("gm.twitter.token", base + "/2/oauth2/token");
            System.setProperty("gm.realname", base + "/realname");
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            JsonArray files = new JsonArray();
            Map<String, String> p = params(ex, files);
            String path = ex.getRequestURI().getPath();
            int code = 200;
            JsonObject answer = null;
            String page = null;
            synchronized (GmBackend.class) {
                Matcher realname = REALNAME_PATH.matcher(path);
                Matcher profile = PROFILE_PATH.matcher(path);
                Matcher feedback = FEEDBACK_PATH.matcher(path);
                if (path.equals("/i/oauth2/authorize")) {
                    // The redirect is answered at once, so no consent screen appears. On Twitter,
                    // this URL first shows the user an authorize page and redirects only after
                    // they decide.
                    ex.getResponseHeaders().set("Location", twitterAuthorize(p));
                    code = 302;
                    page = "";
                } else if (path.equals("/2/oauth2/token")) {
                    answer = twitterToken(p);
                    code = answer.has("error") ? 400 : 200;
                } else if (realname.matches()) {
                    answer = realNameCheck(realname.group(1), p);
                } else if (profile.matches()) {
                    Account a = realNameUser(profile.group(1), p);
                    if (a != null) {
                        a.verified = true;
                    }
                    code = a == null ? 403 : 200;
                    page = "<html><body><p>" + (a == null ? "Verification failed." : "Account " + a.uid + " is now verified.")
                            + "</p></body></html>";
                } else if (feedback.matches()) {
                    answer = feedback(feedback.group(1), p, files);
                } else if (path.equals("/")) {
                    answer = action(p);
                } else {
                    code = 404;
                    answer = new JsonObject();
                    answer.addProperty("error", "not found: " + path);
                }
            }
            byte[] body = (page != null ? page : answer.toString()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (page != null ? "text/html" : "application/json") + "; charset=utf-8");
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static JsonObject action(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        switch (action) {
            case "fastlogin":
                return guestLogin(p);
            case "tokenlogin": {
                Account a = user(p);
                return a == null ? fail("invalid token") : login(a, false);
            }
            case "googlelogin":
                return openLogin("google", p);
            case "facebooklogin":
                return openLogin("facebook", p);
            case "linelogin":
                return openLogin("line", p);
            case "twitterlogin":
                return openLogin("twitter", p);
            case "accountbind":
                return bind(p);
            case "accountdetails":
                return accountDetails(p);
            case "logintype": {
                Account a = user(p);
                if (a == null) {
                    return fail("invalid token");
                }
                JsonObject o = ok();
                o.addProperty("login_type", a.loginType);
                return o;
            }
            case "statistics":
                return statistics(p);
            case "balance": {
                Account a = user(p);
                if (a == null) {
                    return fail("invalid token");
                }
                JsonObject o = ok();
                o.addProperty("balance", String.valueOf(a.ltv));
                o.addProperty("vipLevel", String.valueOf(vipLevel(a.ltv)));
                return o;
            }
            case "syssetting":
                return sysSetting();
            case "translate":
                return translate(p);
            case "changepassword": {
                Account a = user(p);
                if (a == null) {
                    return fail("invalid token");
                }
                if (!a.password.equals(p.getOrDefault("old_password", ""))) {
                    return fail("wrong password");
                }
                if (p.getOrDefault("new_password", "").isEmpty()) {
                    return fail("new password missing");
                }
                a.password = p.get("new_password");
                return login(a, false);
            }
            case "closeaccount": {
                Account a = user(p);
                if (a == null) {
                    return fail("invalid token");
                }
                a.closed = true;
                a.closeRemark = p.getOrDefault("close_remark", "");
                return ok();
            }
            default:
                return fail("unknown action: " + action);
        }
    }

    private static JsonObject feedback(String call, Map<String, String> p, JsonArray files) {
        Account a = user(p);
        if (a == null) {
            return fail("invalid token");
        }
        JsonObject o = ok();
        if (call.equals("poll")) {
            int count = 0;
            for (Feedback f : feedbacks.values()) {
                count += f.owner == a && f.messages.size() > f.read ? 1 : 0;
            }
            o.addProperty("count", count);
            return o;
        }
        if (call.equals("feedback/list")) {
            JsonArray list = new JsonArray();
            for (Feedback f : feedbacks.values()) {
                if (f.owner == a) {
                    list.add(summary(new JsonObject(), f));
                }
            }
            o.add("list", list);
            return o;
        }
        JsonObject message = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("token") && !e.getKey().equals("uid") && !e.getKey().equals("feedback_id")) {
                message.addProperty(e.getKey(), e.getValue());
            }
        }
        message.add("files", files);
        Feedback f;
        if (call.equals("feedback/create")) {
            f = new Feedback();
            f.id = String.valueOf(feedbacks.size() + 1);
            f.owner = a;
            f.fields = message.deepCopy();
            f.fields.remove("files");
            feedbacks.put(f.id, f);
        } else {
            f = feedbacks.get(p.getOrDefault("feedback_id", ""));
            if (f == null || f.owner != a) {
                return fail("unknown feedback: " + p.get("feedback_id"));
            }
        }
        switch (call) {
            case "feedback/ignore":
                f.ignored = true;
                break;
            case "feedback/detail":
                f.read = f.messages.size();
                summary(o, f).add("messages", f.messages);
                return o;
            default: // create, reply
                f.messages.add(message);
                break;
        }
        o.addProperty("feedback_id", f.id);
        return o;
    }

    /** Adds the thread's id, creation fields, ignored flag and message counts to o. */
    private static JsonObject summary(JsonObject o, Feedback f) {
        o.addProperty("feedback_id", f.id);
        o.add("fields", f.fields);
        o.addProperty("ignored", f.ignored);
        o.addProperty("messages", f.messages.size());
        o.addProperty("unread", f.messages.size() - f.read);
        return o;
    }

    private static JsonObject guestLogin(Map<String, String> p) {
        String device = p.getOrDefault("device", "");
        if (device.isEmpty()) {
            return fail("device missing");
        }
        Account a = byDevice.get(device);
        boolean created = a == null;
        if (created) {
            a = newAccount("guest");
            a.nickname = "Guest" + a.uid;
            byDevice.put(device, a);
        }
        return login(a, created);
    }

    private static JsonObject openLogin(String channel, Map<String, String> p) {
        String openId = openId(channel, p);
        if (openId == null) {
            return fail("invalid " + channel + " credentials");
        }
        Account a = byOpenId.get(channel + ":" + openId);
        boolean created = a == null;
        if (created) {
            a = newAccount(channel);
            Bind b = addBind(a, channel, openId, p);
            a.nickname = b.nickname;
            a.face = b.face;
            a.sex = b.sex;
        }
        return login(a, created);
    }

    private static JsonObject bind(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            // 1001: the token is no longer accepted, so the app logs in with the provider instead.
            return bindFail(1001, "invalid token", null);
        }
        String channel = p.getOrDefault("open_type", "");
        String openId = isProvider(channel) ? openId(channel, p) : null;
        if (openId == null) {
            return bindFail(1002, "invalid " + channel + " credentials", null);
        }
        boolean change = "1".equals(p.get("force"));
        Account owner = byOpenId.get(channel + ":" + openId);
        JsonObject o;
        Bind b;
        if (owner != null && owner != a) {
            if (!change) {
                return bindFail(1004, "this " + channel + " account is bound to account " + owner.uid, owner.uid);
            }
            o = login(owner, false);
            b = owner.binds.get(channel);
        } else if (owner == a) {
            o = login(a, false);
            b = a.binds.get(channel);
        } else {
            if (a.binds.containsKey(channel)) {
                return bindFail(1003, "account " + a.uid + " is already bound to another " + channel + " account", null);
            }
            b = addBind(a, channel, openId, p);
            o = login(a, false);
        }
        o.addProperty("open_nickname", b.nickname);
        o.addProperty("open_face", b.face);
        o.addProperty("open_sex", b.sex);
        o.addProperty("change_account", owner != null && owner != a);
        return o;
    }

    private static JsonObject accountDetails(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            return fail("invalid token");
        }
        JsonObject o = ok();
        o.addProperty("uid", a.uid);
        o.addProperty("nickname", a.nickname);
        o.addProperty("face", a.face);
        o.addProperty("sex", a.sex);
        JsonArray details = new JsonArray();
        for (Bind b : a.binds.values()) {
            JsonObject d = new JsonObject();
            d.addProperty("channel", b.channel);
            d.addProperty("nickname", b.nickname);
            d.addProperty("face", b.face);
            d.addProperty("sex", b.sex);
            details.add(d);
        }
        o.add("details", details);
        return o;
    }

    private static JsonObject statistics(Map<String, String> p) {
        Account a = user(p);
        if (a == null) {
            return fail("invalid token");
        }
        JsonObject o = ok();
        o.addProperty("fire_ltv_over_1", a.ltv > 1);
        o.addProperty("fire_ltv_over_2", a.ltv > 2);
        o.addProperty("fire_ltv_over_4", a.ltv > 4);
        o.addProperty("fire_paycnts_x2_over_2", a.ltv > 2);
        boolean firstWeek = System.currentTimeMillis() - a.created < 7 * DAY_MS;
        o.addProperty("fire_purchase_sev1.event", firstWeek && a.ltv > 0);
        o.addProperty("fire_purchase_sev1.value", String.valueOf(a.ltv));
        return o;
    }

    private static JsonObject sysSetting() {
        JsonObject o = ok();
        o.addProperty("share_type", SHARE_TYPE);
        o.addProperty("enable_realname", REAL_NAME);
        o.addProperty("enable_agreement_popup", AGREEMENT_POPUP);
        JsonObject appota = new JsonObject();
        appota.addProperty("game_id", GAME_ID);
        appota.addProperty("secret_key", secret);
        JsonObject realnameConfig = new JsonObject();
        realnameConfig.add("appota", appota);
        o.add("realname_config", realnameConfig);
        return o;
    }

    /** "Translates" by tagging the text with the target language and upper-casing it. */
    private static JsonObject translate(Map<String, String> p) {
        String text = p.getOrDefault("text", "");
        if (text.isEmpty()) {
            return fail("text missing");
        }
        String lang = p.getOrDefault("lang", "en");
        JsonObject o = ok();
        o.addProperty("target_text", "[" + lang + "] " + text.toUpperCase(Locale.ROOT));
        o.addProperty("extra", p.getOrDefault("id", ""));
        return o;
    }

    /** The redirect of Twitter's authorize page once the user agreed: a code bound to the request's PKCE challenge. */
    private static String twitterAuthorize(Map<String, String> p) {
        String redirect = p.getOrDefault("redirect_uri", "") + "?state=" + p.getOrDefault("state", "");
        String method = p.getOrDefault("code_challenge_method", "plain");
        if (p.getOrDefault("client_id", "").isEmpty() || p.getOrDefault("code_challenge", "").isEmpty()
                || !method.equals("plain") && !method.equals("S256")) {
            return redirect + "&error=invalid_request";
        }
        String code = md5(UUID.randomUUID().toString());
        twitterCodes.put(code, new String[]{p.get("client_id"), p.get("redirect_uri"), method, p.get("code_challenge")});
        return redirect + "&code=" + code;
    }

    /** Twitter's OAuth2 token endpoint: the code, once, with the client, redirect and verifier it was issued for. */
    private static JsonObject twitterToken(Map<String, String> p) {
        String code = p.getOrDefault("code", "");
        String[] grant = twitterCodes.remove(code);
        String verifier = p.getOrDefault("code_verifier", "");
        JsonObject o = new JsonObject();
        // Only the authorization_code grant is accepted here, unlike Twitter's token endpoint,
        // which also takes grant_type=refresh_token.
        if (grant == null || !"authorization_code".equals(p.get("grant_type")) || !grant[0].equals(p.get("client_id"))
                || !grant[1].equals(p.get("redirect_uri")) || !verifier.matches("[A-Za-z0-9._~-]{43,128}")
                || !grant[3].equals(grant[2].equals("plain") ? verifier : s256(verifier))) {
            o.addProperty("error", "invalid_request");
            o.addProperty("error_description", "Value passed for the authorization code or code verifier was invalid.");
            return o;
        }
        String accessToken = md5("access|" + code + "|" + secret);
        twitterUsers.put(accessToken, "tw" + md5(code).substring(0, 12));
        // The response never carries a refresh_token, and its scope is fixed whatever was
        // requested. Twitter returns the scopes actually granted, plus a refresh token when
        // offline.access was among them.
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 7200);
        o.addProperty("access_token", accessToken);
        o.addProperty("scope", "tweet.read users.read");
        return o;
    }

    private static JsonObject realNameCheck(String gameId, Map<String, String> p) {
        if (!GAME_ID.equals(gameId)) {
            return fail("unknown game: " + gameId);
        }
        Account a = realNameUser(gameId, p);
        return a != null && a.verified ? ok() : fail("user not verified");
    }

    /** The account named by user_name (its uid) when the game and the hash match; else null. */
    private static Account realNameUser(String gameId, Map<String, String> p) {
        String user = p.getOrDefault("user_name", "");
        if (!GAME_ID.equals(gameId) || !md5(user + "|" + secret).equals(p.get("hash"))) {
            return null;
        }
        for (Account a : byToken.values()) {
            if (a.uid.equals(user)) {
                return a;
            }
        }
        return null;
    }

    private static Account newAccount(String loginType) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.token = md5(a.uid + "|" + secret);
        a.loginType = loginType;
        a.created = System.currentTimeMillis();
        byToken.put(a.token, a);
        return a;
    }

    private static Bind addBind(Account a, String channel, String openId, Map<String, String> p) {
        Bind b = new Bind();
        b.channel = channel;
        b.nickname = p.getOrDefault("open_nickname", channel + "_" + md5(openId).substring(0, 8));
        b.face = p.getOrDefault("open_face", "");
        b.sex = p.getOrDefault("open_sex", "0");
        a.binds.put(channel, b);
        byOpenId.put(channel + ":" + openId, a);
        return b;
    }

    /** The account of the request's token; null when the token is unknown or the uid given is not its owner. */
    private static Account user(Map<String, String> p) {
        Account a = byToken.get(p.getOrDefault("token", ""));
        String uid = p.get("uid");
        return a == null || (uid != null && !uid.equals(a.uid)) ? null : a;
    }

    private static boolean isProvider(String channel) {
        return channel.equals("google") || channel.equals("facebook") || channel.equals("line") || channel.equals("twitter");
    }

    /** The provider user id: open_id, or for Twitter the user of an access token this server issued. */
    private static String openId(String channel, Map<String, String> p) {
        String openId = p.getOrDefault("open_id", "");
        if (!openId.isEmpty()) {
            return openId;
        }
        return channel.equals("twitter") ? twitterUsers.get(p.getOrDefault("access_token", "")) : null;
    }

    private static JsonObject login(Account a, boolean newUser) {
        JsonObject o = ok();
        o.addProperty("uid", a.uid);
        o.addProperty("token", a.token);
        o.addProperty("nickname", a.nickname);
        o.addProperty("face", a.face);
        o.addProperty("days", (int) ((System.currentTimeMillis() - a.created) / DAY_MS) + 1);
        o.addProperty("new_user", newUser);
        o.addProperty("paid", a.ltv > 0);
        o.addProperty("close_type", a.closed ? "1" : "0");
        o.addProperty("close_remark", a.closeRemark);
        return o;
    }

    private static int vipLevel(double ltv) {
        return (int) (ltv / 100);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("errortext", "");
        return o;
    }

    private static JsonObject fail(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("errortext", text);
        return o;
    }

    private static JsonObject bindFail(int errorCode, String text, String uid) {
        JsonObject o = fail(text);
        o.addProperty("errorCode", errorCode);
        if (uid != null) {
            o.addProperty("uid", uid);
        }
        return o;
    }

    /** The query and, for a POST, the body's fields; a multipart body's files go to files as {name, size}. */
    private static Map<String, String> params(HttpExchange ex, JsonArray files) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            int boundary = type.indexOf("boundary=");
            if (type.startsWith("multipart/form-data") && boundary >= 0) {
                multipart(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
                        "--" + type.substring(boundary + 9), p, files);
            } else {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
        }
        return p;
    }

    /** Parts of a multipart body (read as ISO-8859-1, one char a byte): fields into p, files into files. */
    private static void multipart(String body, String boundary, Map<String, String> p, JsonArray files) {
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            Matcher file = fileName.matcher(headers);
            Matcher field = name.matcher(headers);
            if (file.find()) {
                JsonObject f = new JsonObject();
                f.addProperty("name", file.group(1));
                f.addProperty("size", content.length());
                files.add(f);
            } else if (field.find()) {
                p.put(field.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            p.put(key, value);
        }
    }

    /** BASE64URL(SHA-256(s)) without padding, the S256 code challenge of a verifier. */
    private static String s256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
