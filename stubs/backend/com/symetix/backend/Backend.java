// Stand-in for the app's backend web service (the RequestURL endpoints): a small HTTP server on
// 127.0.0.1 with its state in memory. It answers the JSON bodies the app sends with the JSON the
// app reads (webservices.JsonResponse and the models). What only an administrator makes in the
// real system (countries, categories, pages, adverts, loyalty items, the private-post access code,
// the reply texts) is read from data.json beside this file.
package com.symetix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class Backend {

    static class User {
        String id, qbId, username = "", email = "", password = "", socialId = "", firstName = "",
                lastName = "", gender = "", dob = "", lat = "", lng = "", address = "", timezone = "",
                country = "", image = "", language = "", deviceToken = "", deviceType = "";
        final List<JsonObject> notes = new ArrayList<>();
        final Map<String, Long> removedAds = new HashMap<>();

        String name() {
            String n = (firstName + " " + lastName).trim();
            return n.isEmpty() ? username : n;
        }
    }

    static class Post {
        String id, ownerId = "", ownerName = "", ownerImage = "", details = "", type = "", video = "",
                image = "", thumb = "", lat = "0.0", lng = "0.0", address = "", visibilityType = "";
        long created;
        boolean privatePost;
        final List<String> tagged = new ArrayList<>();
        final List<String[]> comments = new ArrayList<>(); // userid, body, seconds
    }

    static class Event {
        String id, ownerId, title, details, image, categoryId;
        long time;
    }

    static class Item {
        String id, owner, description, image, title, frequency, days;
        boolean deleted;
    }

    private static final String DATA = "stubs/backend/com/symetix/backend/data.json";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private JsonObject data;
    private String payImage = "";
    private HttpServer server;
    private int nextId = 1;
    private int nextQbId = 50001;
    private int nextFile = 1;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> keys = new HashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Event> events = new ArrayList<>();
    private final Map<String, Item> loyalty = new LinkedHashMap<>();
    private final Map<String, Item> ads = new LinkedHashMap<>();
    /** flagname + ":" + entity id -> ids of the users who set the flag (likes, follows, blocks, reports). */
    private final Map<String, Set<String>> flags = new HashMap<>();
    private final Set<String> pending = new LinkedHashSet<>(); // "requester>requestee"
    private final Set<String> friends = new HashSet<>(); // "a|b" with a < b
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JsonObject> pushes = new ArrayList<>();
    private final List<JsonObject> mails = new ArrayList<>();

    public static Backend start(int port) throws IOException {
        Backend b = new Backend();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.load();
        b.server.createContext("/api/", b::handleApi);
        b.server.createContext("/files/", b::handleFile);
        b.server.start();
        return b;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Pushes recorded for their receivers: {userid, qb_id, deviceToken, data{...}}. */
    public synchronized List<JsonObject> pushes() {
        return new ArrayList<>(pushes);
    }

    /** Mails sent by forgotpassword: {to, password}. */
    public synchronized List<JsonObject> mails() {
        return new ArrayList<>(mails);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.baseUrl());
    }

    // ---- data file ----

    private void load() throws IOException {
        File f = new File(DATA);
        InputStream in = f.exists() ? Files.newInputStream(f.toPath()) : Backend.class.getResourceAsStream("data.json");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        long now = now();
        payImage = store(s(data, "payImage"), "png");
        for (JsonElement e : data.getAsJsonArray("adverts")) {
            JsonObject o = e.getAsJsonObject();
            Item ad = new Item();
            ad.id = newId();
            ad.title = s(o, "title");
            ad.description = s(o, "description");
            ad.image = store(s(o, "image"), "png");
            ad.frequency = s(o, "messageFrequency");
            ad.days = s(o, "dayFrequency");
            ads.put(ad.id, ad);
        }
        for (JsonElement e : data.getAsJsonArray("loyalty")) {
            JsonObject o = e.getAsJsonObject();
            Item it = new Item();
            it.id = newId();
            it.owner = s(o, "owner");
            it.description = s(o, "description");
            it.image = store(s(o, "image"), "png");
            loyalty.put(it.id, it);
        }
        for (JsonElement e : data.getAsJsonArray("privatePosts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = newId();
            p.privatePost = true;
            p.ownerName = s(o, "ownerName");
            p.details = s(o, "postDetails");
            p.image = store(s(o, "image"), "png");
            p.type = p.image.isEmpty() ? "textOnly" : "textImage";
            p.created = now;
            posts.put(p.id, p);
        }
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject res;
        int status = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (this) {
                res = dispatch(name, req);
            }
            if (res == null) {
                status = 404;
                res = fail("404", "en", "unknown");
            }
        } catch (RuntimeException e) {
            status = 400;
            res = obj("responseCode", "400", "responseMessage", String.valueOf(e));
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private JsonObject dispatch(String name, JsonObject req) {
        String lang = s(req, "language");
        switch (name) {
            case "signup": return signup(req, lang);
            case "login": return login(req, lang);
            case "socialSignUp": return socialSignUp(req, lang);
            case "forgotpassword": return forgotPassword(req, lang);
            case "termcondition": return content("termcondition", lang);
            case "getCountryList": return countries(lang);
        }
        User me = keys.get(s(req, "api_key"));
        if (me == null) {
            return ok(lang, "invalid_key");
        }
        if (!lang.isEmpty()) {
            me.language = lang;
        }
        switch (name) {
            case "logout": return logout(req, lang);
            case "changePassword": return changePassword(me, req, lang);
            case "get_profile": return getProfile(me, req, lang);
            case "update_profile": return updateProfile(me, req, lang);
            case "getCategoryList": return categories(lang);
            case "staticContent": return content(s(req, "type"), lang);
            case "create_post": return createPost(me, req, lang);
            case "myPostList": return postList(me, req, lang);
            case "PrivatePostList": return privatePosts(me, req, lang);
            case "advertisementList": return adverts(me, req, lang);
            case "removeWallAdver": return removeAdvert(me, req, lang);
            case "postdetail": return postDetail(me, req, lang);
            case "commentOnPost": return comment(me, req, lang);
            case "likeDislikePost": return flag(me, req, lang);
            case "postTaggedUsers": return taggedUsers(me, req, lang);
            case "user_list": return userList(me, req, lang);
            case "sendConnectionRequest": return sendRequest(me, req, lang);
            case "acceptRequest": return acceptRequest(me, req, lang);
            case "declineConnection": return declineRequest(me, req, lang);
            case "deleteConnection": return deleteConnection(me, req, lang);
            case "getConnectionList": return connections(me, req, lang);
            case "getSendRequest": return receivedRequests(me, req, lang);
            case "blockedUsers": return blockedUsers(me, req, lang);
            case "followerFollowing": return followerFollowing(me, req, lang);
            case "notificationList": return notifications(me, lang);
            case "create_event": return createEvent(me, req, lang);
            case "eventList": return eventList(me, req, lang);
            case "getUsersByCountry": return usersByCountry(me, req, lang);
            case "getLoyality": return loyaltyList(me, req, lang);
            case "deleteLoyality": return deleteLoyalty(me, req, lang);
            case "send_push_notification": return sendPush(me, req, lang);
            default: return null;
        }
    }

    // ---- accounts ----

    private JsonObject signup(JsonObject req, String lang) {
        String username = s(req, "username"), email = s(req, "email").toLowerCase(Locale.ROOT);
        if (username.isEmpty() || email.isEmpty() || s(req, "password").isEmpty()) {
            return fail("201", lang, "fields_required");
        }
        if (byLogin(username) != null) {
            return fail("201", lang, "username_taken");
        }
        if (byLogin(email) != null) {
            return fail("201", lang, "email_taken");
        }
        User u = newUser();
        u.username = username;
        u.email = email;
        u.password = s(req, "password");
        readProfile(u, req);
        u.image = store(s(req, "image"), ext(req));
        return session(u, req, lang, "signup_ok");
    }

    private JsonObject login(JsonObject req, String lang) {
        User u = byLogin(s(req, "username"));
        if (u == null || u.password.isEmpty() || !u.password.equals(s(req, "password"))) {
            return fail("201", lang, "wrong_login");
        }
        return session(u, req, lang, "login_ok");
    }

    private JsonObject socialSignUp(JsonObject req, String lang) {
        String socialId = s(req, "social_id"), email = s(req, "email").toLowerCase(Locale.ROOT);
        User u = null;
        for (User x : users.values()) {
            if (!socialId.isEmpty() && x.socialId.equals(socialId)) {
                u = x;
            }
        }
        if (u == null && !email.isEmpty()) {
            u = byLogin(email);
        }
        if (u == null) {
            if (email.isEmpty()) {
                return fail("400", lang, "email_required");
            }
            u = newUser();
            String base = s(req, "username").isEmpty() ? email.split("@")[0] : s(req, "username");
            u.username = base;
            for (int i = 2; byLogin(u.username) != u && byLogin(u.username) != null; i++) {
                u.username = base + i;
            }
            u.email = email;
            readProfile(u, req);
            u.image = store(s(req, "image"), "png");
        }
        if (!socialId.isEmpty()) {
            u.socialId = socialId;
        }
        return session(u, req, lang, "login_ok");
    }

    /** The profile fields a sign-up (plain or social) sends. */
    private static void readProfile(User u, JsonObject req) {
        u.firstName = s(req, "first_name");
        u.lastName = s(req, "last_name");
        u.gender = s(req, "gender");
        u.dob = s(req, "dob");
        u.lat = s(req, "latitude");
        u.lng = s(req, "longitude");
        u.address = s(req, "address");
        u.country = s(req, "country");
        u.timezone = s(req, "timezone");
    }

    private JsonObject session(User u, JsonObject req, String lang, String msg) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, u);
        u.language = lang;
        u.deviceToken = s(req, "deviceToken");
        u.deviceType = s(req, "deviceType");
        if (!s(req, "timezone").isEmpty()) {
            u.timezone = s(req, "timezone");
        }
        JsonObject res = ok(lang, msg);
        res.addProperty("userid", u.id);
        res.addProperty("api_key", key);
        res.addProperty("payImage", payImage);
        res.add("profile", userJson(u));
        return res;
    }

    private JsonObject forgotPassword(JsonObject req, String lang) {
        User u = byLogin(s(req, "email"));
        if (u == null || !u.email.equalsIgnoreCase(s(req, "email"))) {
            return fail("201", lang, "email_unknown");
        }
        u.password = UUID.randomUUID().toString().substring(0, 8);
        mails.add(obj("to", u.email, "password", u.password));
        return ok(lang, "password_sent");
    }

    private JsonObject changePassword(User me, JsonObject req, String lang) {
        if (!me.password.equals(s(req, "oldPassword"))) {
            return fail("201", lang, "old_password_wrong");
        }
        if (s(req, "newPassword").isEmpty()) {
            return fail("201", lang, "fields_required");
        }
        me.password = s(req, "newPassword");
        return ok(lang, "password_changed");
    }

    private JsonObject logout(JsonObject req, String lang) {
        keys.remove(s(req, "api_key")).deviceToken = "";
        return ok(lang, "logout_ok");
    }

    private JsonObject getProfile(User me, JsonObject req, String lang) {
        User u = s(req, "otheruserid").isEmpty() ? me : users.get(s(req, "otheruserid"));
        if (u == null) {
            return fail("201", lang, "user_not_found");
        }
        JsonObject res = ok(lang, "ok");
        res.add("profile_data", userJson(u));
        return res;
    }

    private JsonObject updateProfile(User me, JsonObject req, String lang) {
        String email = s(req, "email").toLowerCase(Locale.ROOT);
        if (!email.isEmpty() && byLogin(email) != null && byLogin(email) != me) {
            return fail("201", lang, "email_taken");
        }
        if (!email.isEmpty()) {
            me.email = email;
        }
        if (req.has("first_name")) me.firstName = s(req, "first_name");
        if (req.has("last_name")) me.lastName = s(req, "last_name");
        if (req.has("gender")) me.gender = s(req, "gender");
        if (req.has("dob")) me.dob = s(req, "dob");
        if (req.has("address")) me.address = s(req, "address");
        if (req.has("country")) me.country = s(req, "country");
        if (req.has("latitude")) me.lat = s(req, "latitude");
        if (req.has("longitude")) me.lng = s(req, "longitude");
        if (!s(req, "image").isEmpty()) {
            me.image = store(s(req, "image"), ext(req));
        }
        JsonObject res = ok(lang, "profile_updated");
        res.add("profile_data", userJson(me));
        return res;
    }

    // ---- administrator data ----

    private JsonObject countries(String lang) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("countries")) {
            list.add(obj("countryName", e.getAsString()));
        }
        JsonObject res = ok(lang, "ok");
        res.add("countryList", list);
        return res;
    }

    private JsonObject categories(String lang) {
        JsonArray names = byLang(data.getAsJsonObject("categories"), lang).getAsJsonArray();
        JsonArray list = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            list.add(obj("categoryID", String.valueOf(i + 1), "categoryName", names.get(i).getAsString()));
        }
        JsonObject res = ok(lang, "ok");
        res.add("categoryList", list);
        return res;
    }

    private String categoryName(String id, String lang) {
        JsonArray names = byLang(data.getAsJsonObject("categories"), lang).getAsJsonArray();
        int i = num(id, 0) - 1;
        return i >= 0 && i < names.size() ? names.get(i).getAsString() : "";
    }

    private JsonObject content(String type, String lang) {
        JsonObject pages = data.getAsJsonObject("content");
        if (!pages.has(type)) {
            return fail("201", lang, "not_found");
        }
        JsonObject res = ok(lang, "ok");
        res.addProperty("contentDetails", byLang(pages.getAsJsonObject(type), lang).getAsString());
        return res;
    }

    // ---- posts ----

    private JsonObject createPost(User me, JsonObject req, String lang) {
        Post p = new Post();
        p.id = newId();
        p.ownerId = me.id;
        p.details = s(req, "description").isEmpty() ? s(req, "message") : s(req, "description");
        String picture = store(s(req, "image"), ext(req));
        if (!s(req, "mediaFiles").isEmpty()) {
            p.video = store(s(req, "mediaFiles"), "mp4");
            p.thumb = picture;
        } else {
            p.image = picture;
        }
        if (p.details.isEmpty() && p.image.isEmpty() && p.video.isEmpty()) {
            return fail("201", lang, "fields_required");
        }
        p.type = s(req, "postType");
        if (p.type.isEmpty()) {
            String media = !p.video.isEmpty() ? "Video" : !p.image.isEmpty() ? "Image" : "";
            p.type = media.isEmpty() ? "textOnly" : p.details.isEmpty() ? media.toLowerCase(Locale.ROOT) + "Only" : "text" + media;
        }
        p.lat = String.valueOf(dbl(s(req, "latitude")));
        p.lng = String.valueOf(dbl(s(req, "longitude")));
        p.address = s(req, "address");
        p.visibilityType = s(req, "visibilityType");
        for (String id : s(req, "otherUid").split(",")) {
            if (users.containsKey(id.trim()) && !p.tagged.contains(id.trim())) {
                p.tagged.add(id.trim());
            }
        }
        p.created = now();
        posts.put(p.id, p);
        JsonObject res = ok(lang, "post_created");
        res.add("post_detail", postJson(p, me, true));
        res.addProperty("visibilityType", p.visibilityType);
        return res;
    }

    private JsonObject postList(User me, JsonObject req, String lang) {
        String type = s(req, "postType");
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.privatePost || blockedBetween(me.id, p.ownerId)) {
                continue;
            }
            boolean mine = p.ownerId.equals(me.id);
            if (type.equals("myPost") ? mine
                    : type.equals("newStory") ? !mine && (isFriend(me.id, p.ownerId) || flagSet("follow_unfollow", p.ownerId).contains(me.id))
                    : true) {
                list.add(p);
            }
        }
        Collections.reverse(list);
        JsonObject res = ok(lang, "ok");
        res.add("postList", posts(page(list, req, 20, res), me));
        return res;
    }

    private JsonObject privatePosts(User me, JsonObject req, String lang) {
        if (!s(data, "accessCode").equals(s(req, "access_code"))) {
            return fail("201", lang, "wrong_access_code");
        }
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.privatePost) {
                list.add(0, p);
            }
        }
        JsonObject res = ok(lang, "ok");
        res.addProperty("access_code", s(req, "access_code"));
        res.add("postList", posts(page(list, req, 20, res), me));
        return res;
    }

    private JsonObject adverts(User me, JsonObject req, String lang) {
        List<Item> list = new ArrayList<>();
        for (Item ad : ads.values()) {
            Long removed = me.removedAds.get(ad.id);
            if (removed == null || now() - removed >= num(ad.days, 1) * 86400L) {
                list.add(ad);
            }
        }
        JsonObject res = ok(lang, "ok");
        JsonArray arr = new JsonArray();
        for (Item ad : page(list, req, 20, res)) {
            arr.add(obj("advertId", ad.id, "title", ad.title, "description", ad.description, "addImage", ad.image,
                    "messageFrequency", ad.frequency, "dayFrequency", ad.days));
        }
        res.add("postList", arr);
        return res;
    }

    private JsonObject removeAdvert(User me, JsonObject req, String lang) {
        if (!ads.containsKey(s(req, "advertId"))) {
            return fail("201", lang, "not_found");
        }
        me.removedAds.put(s(req, "advertId"), now());
        return ok(lang, "ad_removed");
    }

    private JsonObject postDetail(User me, JsonObject req, String lang) {
        Post p = posts.get(s(req, "postId"));
        if (p == null) {
            return fail("201", lang, "not_found");
        }
        JsonObject res = ok(lang, "ok");
        JsonObject json = postJson(p, me, true);
        res.add("post_detail", json);
        res.add("comments", json.get("comments"));
        return res;
    }

    private JsonObject comment(User me, JsonObject req, String lang) {
        Post p = posts.get(s(req, "postId"));
        if (p == null) {
            return fail("201", lang, "not_found");
        }
        if (s(req, "message").isEmpty()) {
            return fail("201", lang, "fields_required");
        }
        p.comments.add(new String[]{me.id, s(req, "message"), String.valueOf(now())});
        notify(users.get(p.ownerId), me, "comment", p.id);
        JsonObject res = ok(lang, "comment_added");
        res.addProperty("commentCount", String.valueOf(p.comments.size()));
        res.add("comments", postJson(p, me, true).get("comments"));
        return res;
    }

    private JsonObject taggedUsers(User me, JsonObject req, String lang) {
        Post p = posts.get(s(req, "postId"));
        if (p == null) {
            return fail("201", lang, "not_found");
        }
        JsonObject res = ok(lang, "ok");
        res.add("taggedUsers", users(p.tagged, me));
        return res;
    }

    /** likeDislikePost: like_dislike (posts), follow_unfollow and block_unblock (users), report_unreport and inaporopriate_aporopriate (any entity). */
    private JsonObject flag(User me, JsonObject req, String lang) {
        String kind = s(req, "flagname"), id = s(req, "entityID");
        boolean on = s(req, "action").equals("flag");
        boolean isUser = users.containsKey(id), isPost = posts.containsKey(id);
        boolean known = isUser || isPost || loyalty.containsKey(id);
        if (kind.equals("like_dislike") ? !isPost
                : kind.equals("follow_unfollow") || kind.equals("block_unblock") ? !isUser || id.equals(me.id)
                : !known || !(kind.equals("report_unreport") || kind.equals("inaporopriate_aporopriate"))) {
            return fail("201", lang, "not_found");
        }
        Set<String> set = flagSet(kind, id);
        boolean changed = on ? set.add(me.id) : set.remove(me.id);
        if (on && changed && kind.equals("follow_unfollow")) {
            notify(users.get(id), me, "follow", me.id);
        }
        if (on && kind.equals("block_unblock")) {
            friends.remove(pair(me.id, id));
            pending.remove(me.id + ">" + id);
            pending.remove(id + ">" + me.id);
        }
        JsonObject res = ok(lang, kind.split("_")[on ? 0 : 1]);
        if (isPost) {
            res.addProperty("postLikeCount", String.valueOf(flagSet("like_dislike", id).size()));
            res.addProperty("isPostLiked", flagSet("like_dislike", id).contains(me.id) ? "1" : "0");
        }
        return res;
    }

    // ---- users and connections ----

    private JsonObject userList(User me, JsonObject req, String lang) {
        List<String> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && !blockedBetween(me.id, u.id) && matches(u, s(req, "search"))) {
                list.add(u.id);
            }
        }
        return userPage(list, me, req, lang, "user_list", 20);
    }

    private JsonObject sendRequest(User me, JsonObject req, String lang) {
        User to = users.get(s(req, "requesteeID"));
        if (to == null || to == me || blockedBetween(me.id, to.id)) {
            return fail("201", lang, "user_not_found");
        }
        if (isFriend(me.id, to.id) || pending.contains(me.id + ">" + to.id) || pending.contains(to.id + ">" + me.id)) {
            return fail("201", lang, "request_exists");
        }
        pending.add(me.id + ">" + to.id);
        notify(to, me, "friend_request", me.id);
        return ok(lang, "request_sent");
    }

    private JsonObject acceptRequest(User me, JsonObject req, String lang) {
        User from = users.get(s(req, "requesterID"));
        if (from == null || !pending.remove(from.id + ">" + me.id)) {
            return fail("201", lang, "no_request");
        }
        friends.add(pair(from.id, me.id));
        notify(from, me, "friend_accept", me.id);
        return ok(lang, "request_accepted");
    }

    private JsonObject declineRequest(User me, JsonObject req, String lang) {
        if (!pending.remove(s(req, "requesterID") + ">" + me.id)) {
            return fail("201", lang, "no_request");
        }
        return ok(lang, "request_declined");
    }

    private JsonObject deleteConnection(User me, JsonObject req, String lang) {
        if (!friends.remove(pair(s(req, "requesterID"), me.id))) {
            return fail("201", lang, "no_request");
        }
        return ok(lang, "connection_deleted");
    }

    private JsonObject connections(User me, JsonObject req, String lang) {
        List<String> list = new ArrayList<>();
        for (User u : users.values()) {
            if (isFriend(me.id, u.id) && matches(u, s(req, "search"))) {
                list.add(u.id);
            }
        }
        return userPage(list, me, req, lang, "receivedRequest", 1000);
    }

    private JsonObject receivedRequests(User me, JsonObject req, String lang) {
        List<String> list = new ArrayList<>();
        for (String p : pending) {
            String[] ids = p.split(">");
            if (ids[1].equals(me.id) && matches(users.get(ids[0]), s(req, "search"))) {
                list.add(0, ids[0]);
            }
        }
        return userPage(list, me, req, lang, "receivedRequest", 20);
    }

    private JsonObject blockedUsers(User me, JsonObject req, String lang) {
        List<String> list = new ArrayList<>();
        for (User u : users.values()) {
            if (flagSet("block_unblock", u.id).contains(me.id) && matches(u, s(req, "searchText"))) {
                list.add(u.id);
            }
        }
        return userPage(list, me, req, lang, "user_list", 10);
    }

    private JsonObject followerFollowing(User me, JsonObject req, String lang) {
        boolean followers = s(req, "followType").equals("follower");
        List<String> list = new ArrayList<>();
        for (User u : users.values()) {
            boolean in = followers ? flagSet("follow_unfollow", me.id).contains(u.id)
                    : flagSet("follow_unfollow", u.id).contains(me.id);
            if (in && matches(u, s(req, "searchText"))) {
                list.add(u.id);
            }
        }
        return userPage(list, me, req, lang, "userList", 10);
    }

    private JsonObject usersByCountry(User me, JsonObject req, String lang) {
        List<String> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.country.equalsIgnoreCase(s(req, "country")) && !blockedBetween(me.id, u.id) && matches(u, s(req, "search"))) {
                list.add(u.id);
            }
        }
        return userPage(list, me, req, lang, "usersList", 10);
    }

    // ---- notifications and pushes ----

    private void notify(User to, User from, String type, String entity) {
        if (to == null || to == from) {
            return;
        }
        String text = String.format(msg(to.language, "note_" + type), from.name());
        to.notes.add(0, obj("senderID", from.id, "type", type, "message", text, "senderImage", from.image,
                "entityID", entity, "read", "0"));
        push(to, obj("notifyType", type, "tp", type, "message", text, "mSID", from.qbId, "mSN", from.name(),
                "timestamp", String.valueOf(now())));
    }

    private int unread(User u) {
        int n = 0;
        for (JsonObject o : u.notes) {
            n += s(o, "read").equals("0") ? 1 : 0;
        }
        return n;
    }

    private void push(User to, JsonObject payload) {
        payload.addProperty("unreadCount", String.valueOf(unread(to)));
        pushes.add(obj("userid", to.id, "qb_id", to.qbId, "deviceToken", to.deviceToken, "data", payload));
    }

    private JsonObject notifications(User me, String lang) {
        JsonArray list = new JsonArray();
        for (JsonObject o : me.notes) {
            list.add(o.deepCopy());
            o.addProperty("read", "1");
        }
        JsonObject res = ok(lang, "ok");
        res.add("notificationList", list);
        res.addProperty("unreadCount", "0");
        return res;
    }

    private JsonObject sendPush(User me, JsonObject req, String lang) {
        List<String> qbIds = new ArrayList<>();
        if (!s(req, "qbid").isEmpty()) {
            qbIds.add(s(req, "qbid"));
        }
        if (req.has("group_qbids") && req.get("group_qbids").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("group_qbids")) {
                qbIds.add(e.getAsString());
            }
        }
        JsonObject info = req.has("message_info") && req.get("message_info").isJsonObject()
                ? req.getAsJsonObject("message_info") : new JsonObject();
        for (User u : users.values()) {
            if (u != me && qbIds.contains(u.qbId)) {
                JsonObject payload = info.deepCopy();
                payload.addProperty("message", s(req, "message"));
                if (!s(req, "type").isEmpty()) {
                    payload.addProperty("type", s(req, "type"));
                }
                push(u, payload);
            }
        }
        return ok(lang, "push_sent");
    }

    // ---- events ----

    private JsonObject createEvent(User me, JsonObject req, String lang) {
        long time = parseTime(s(req, "dateTime"), s(req, "timezone"));
        if (s(req, "eventName").isEmpty() || time < 0) {
            return fail("201", lang, time < 0 ? "bad_date" : "fields_required");
        }
        Event e = new Event();
        e.id = newId();
        e.ownerId = me.id;
        e.title = s(req, "eventName");
        e.details = s(req, "description");
        e.categoryId = s(req, "categoryID");
        e.image = store(s(req, "image"), ext(req));
        e.time = time;
        events.add(e);
        return ok(lang, "event_created");
    }

    private JsonObject eventList(User me, JsonObject req, String lang) {
        boolean past = s(req, "eventType").equals("pastEvent");
        String q = s(req, "searchText").toLowerCase(Locale.ROOT);
        List<Event> list = new ArrayList<>();
        for (Event e : events) {
            String text = (e.title + " " + e.details + " " + categoryName(e.categoryId, lang)).toLowerCase(Locale.ROOT);
            if ((e.time < now()) == past && text.contains(q)) {
                list.add(e);
            }
        }
        list.sort((a, b) -> past ? Long.compare(b.time, a.time) : Long.compare(a.time, b.time));
        JsonObject res = ok(lang, "ok");
        JsonArray arr = new JsonArray();
        for (Event e : page(list, req, 10, res)) {
            User o = users.get(e.ownerId);
            arr.add(obj("categoryName", categoryName(e.categoryId, lang), "eventDateTime", String.valueOf(e.time),
                    "eventDetails", e.details, "eventImage", e.image, "eventTitle", e.title,
                    "image", o.image, "userid", o.id, "username", o.username));
        }
        res.add("eventList", arr);
        res.add("userDetails", userJson(me));
        return res;
    }

    /** A date as Unix seconds (or milliseconds), or as text in one of the usual forms; -1 if unreadable. */
    private static long parseTime(String text, String zone) {
        if (text.matches("\\d+")) {
            long t = Long.parseLong(text);
            return t > 100000000000L ? t / 1000 : t;
        }
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd-MM-yyyy HH:mm", "dd/MM/yyyy HH:mm",
                "yyyy-MM-dd hh:mm a", "dd-MM-yyyy hh:mm a", "yyyy-MM-dd", "dd-MM-yyyy"}) {
            SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.ENGLISH);
            fmt.setLenient(false);
            if (!zone.isEmpty()) {
                fmt.setTimeZone(TimeZone.getTimeZone(zone));
            }
            try {
                return fmt.parse(text).getTime() / 1000;
            } catch (java.text.ParseException ignored) {
                // try the next form
            }
        }
        return -1;
    }

    // ---- loyalty ----

    private JsonObject loyaltyList(User me, JsonObject req, String lang) {
        User owner = users.get(s(req, "otherUid"));
        List<Item> list = new ArrayList<>();
        for (Item it : loyalty.values()) {
            if (owner != null && !it.deleted && it.owner.equalsIgnoreCase(owner.username)
                    && it.description.toLowerCase(Locale.ROOT).contains(s(req, "search").toLowerCase(Locale.ROOT))) {
                list.add(it);
            }
        }
        JsonObject res = ok(lang, "ok");
        JsonArray arr = new JsonArray();
        for (Item it : page(list, req, 10, res)) {
            JsonObject o = userJson(owner);
            o.addProperty("description", it.description);
            o.addProperty("loyalityId", it.id);
            o.addProperty("loyalityImage", it.image);
            o.addProperty("isReported", flagSet("report_unreport", it.id).contains(me.id) ? "1" : "0");
            arr.add(o);
        }
        res.add("loyalityList", arr);
        return res;
    }

    private JsonObject deleteLoyalty(User me, JsonObject req, String lang) {
        Item it = loyalty.get(s(req, "loyalityId"));
        if (it == null || it.deleted) {
            return fail("201", lang, "not_found");
        }
        if (!it.owner.equalsIgnoreCase(me.username)) {
            return fail("201", lang, "not_owner");
        }
        it.deleted = true;
        return ok(lang, "loyalty_deleted");
    }

    // ---- JSON of the models ----

    /** ProfileData / UserList / FriendData / TaggedUsers fields, plus the relation flags of UserList. */
    private JsonObject userJson(User u) {
        return obj("userid", u.id, "qb_id", u.qbId, "username", u.username, "email", u.email,
                "first_name", u.firstName, "last_name", u.lastName, "gender", u.gender,
                // the app sends a date as yyyy-MM-dd and shows it as answered: MM-dd-yyyy
                "dob", u.dob.replaceAll("^(\\d{4})-(\\d{2})-(\\d{2})$", "$2-$3-$1"),
                "lat", u.lat, "long", u.lng, "address", u.address, "timezone", u.timezone,
                "country", u.country, "image", u.image);
    }

    /** An "ok" answer with one page of the users ids under key (defSize a page unless pageSize says). */
    private JsonObject userPage(List<String> ids, User me, JsonObject req, String lang, String key, int defSize) {
        JsonObject res = ok(lang, "ok");
        res.add(key, users(page(ids, req, defSize, res), me));
        return res;
    }

    private JsonArray users(List<String> ids, User me) {
        JsonArray arr = new JsonArray();
        for (String id : ids) {
            User u = users.get(id);
            JsonObject o = userJson(u);
            int follow = flagSet("follow_unfollow", u.id).contains(me.id) ? 1 : 0;
            o.addProperty("is_friend", isFriend(me.id, u.id) ? 1 : pending.contains(me.id + ">" + u.id) ? 3
                    : pending.contains(u.id + ">" + me.id) ? 2 : 0);
            o.addProperty("is_follow", follow);
            o.addProperty("my_isFollow", follow);
            arr.add(o);
        }
        return arr;
    }

    private JsonArray posts(List<Post> list, User me) {
        JsonArray arr = new JsonArray();
        for (Post p : list) {
            arr.add(postJson(p, me, false));
        }
        return arr;
    }

    private JsonObject postJson(Post p, User me, boolean allComments) {
        User owner = users.get(p.ownerId);
        JsonArray comments = new JsonArray();
        for (String[] c : p.comments) {
            User u = users.get(c[0]);
            comments.add(obj("body", c[1], "datetime", c[2], "userImage", u.image, "userName", u.name()));
        }
        return obj("postId", p.id, "ownerId", p.ownerId,
                "ownerName", owner != null ? owner.name() : p.ownerName,
                "ownerImage", owner != null ? owner.image : p.ownerImage,
                "postDetails", p.details, "postType", p.type, "postVideo", p.video, "postImage", p.image,
                "thumbImage", p.thumb, "createdDate", String.valueOf(p.created),
                "postLikeCount", String.valueOf(flagSet("like_dislike", p.id).size()),
                "postCommentCount", String.valueOf(p.comments.size()),
                "isPostLiked", flagSet("like_dislike", p.id).contains(me.id) ? "1" : "0",
                "isReported", flagSet("report_unreport", p.id).contains(me.id) ? "1" : "0",
                "isInaporopriate", flagSet("inaporopriate_aporopriate", p.id).contains(me.id) ? "1" : "0",
                "latitude", p.lat, "longitude", p.lng, "address", p.address,
                "isLocationTagged", p.address.isEmpty() && p.lat.equals("0.0") ? "0" : "1",
                "isUserTagged", p.tagged.isEmpty() ? "0" : "1",
                "visibilityType", p.visibilityType,
                "comments", comments);
    }

    // ---- helpers ----

    private User newUser() {
        User u = new User();
        u.id = newId();
        u.qbId = String.valueOf(nextQbId++);
        users.put(u.id, u);
        return u;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private User byLogin(String login) {
        for (User u : users.values()) {
            if (!login.isEmpty() && (u.username.equalsIgnoreCase(login) || u.email.equalsIgnoreCase(login))) {
                return u;
            }
        }
        return null;
    }

    private static boolean matches(User u, String search) {
        String q = search.toLowerCase(Locale.ROOT);
        return (u.username + " " + u.firstName + " " + u.lastName + " " + u.email).toLowerCase(Locale.ROOT).contains(q);
    }

    private Set<String> flagSet(String kind, String id) {
        return flags.computeIfAbsent(kind + ":" + id, k -> new HashSet<>());
    }

    private boolean blockedBetween(String a, String b) {
        return flagSet("block_unblock", b).contains(a) || flagSet("block_unblock", a).contains(b);
    }

    private boolean isFriend(String a, String b) {
        return friends.contains(pair(a, b));
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** One page of the list; puts totalPages and pagination into res. */
    private static <T> List<T> page(List<T> all, JsonObject req, int defSize, JsonObject res) {
        int size = num(s(req, "pageSize"), defSize);
        size = size > 0 ? size : defSize;
        int no = Math.max(1, num(s(req, "pageNo"), 1));
        int max = Math.max(1, (all.size() + size - 1) / size);
        res.addProperty("totalPages", String.valueOf(max));
        res.add("pagination", obj("totalNoRecords", String.valueOf(all.size()), "pageNo", String.valueOf(no),
                "pageSize", String.valueOf(size), "maxPageNo", String.valueOf(max)));
        int from = (int) Math.min((long) (no - 1) * size, all.size());
        return new ArrayList<>(all.subList(from, (int) Math.min((long) from + size, all.size())));
    }

    /** Keeps a Base64 file and gives its URL on this server; a URL is kept as it is, "" stays "". */
    private String store(String value, String ext) {
        if (value.isEmpty() || value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        String name = "f" + nextFile++ + "." + ext;
        files.put(name, Base64.getMimeDecoder().decode(value));
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    private static String ext(JsonObject req) {
        return s(req, "imageEXT").isEmpty() ? "png" : s(req, "imageEXT");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JsonElement byLang(JsonObject texts, String lang) {
        return texts.has(lang) ? texts.get(lang) : texts.get("en");
    }

    private String msg(String lang, String key) {
        JsonObject texts = byLang(data.getAsJsonObject("messages"), lang).getAsJsonObject();
        return texts.has(key) ? texts.get(key).getAsString() : key;
    }

    private JsonObject ok(String lang, String key) {
        return obj("responseCode", "200", "responseMessage", msg(lang, key));
    }

    private JsonObject fail(String code, String lang, String key) {
        return obj("responseCode", code, "responseMessage", msg(lang, key));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], v == null ? "" : v.toString());
            }
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static int num(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double dbl(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
