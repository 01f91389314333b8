package com.symetix.quickblox;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quickblox.chat.QBChatServer;
import com.quickblox.users.model.QBUser;
import com.symetix.AppTestBase;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.SharedPreferencesUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Users who are friends on the backend stand-in, and a session signed in the way LoginActivity does it. */
public abstract class ChatSupport extends AppTestBase {

    private static int counter;

    /** A user signed up on the backend stand-in. */
    public static class Person {
        public String id, apiKey, username, email, password, firstName, lastName;
        public int qbId;

        public String fullName() {
            return firstName + " " + lastName;
        }
    }

    @Before
    public void resetChat() {
        QBChatServer.reset();
    }

    public static JsonObject post(String endpoint, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Person signUp(String firstName) {
        Person p = new Person();
        p.username = firstName.toLowerCase() + System.nanoTime() + "_" + (++counter);
        p.email = p.username + "@example.org";
        p.password = "secret1";
        p.firstName = firstName;
        p.lastName = "Test";
        JsonObject req = new JsonObject();
        req.addProperty("username", p.username);
        req.addProperty("email", p.email);
        req.addProperty("password", p.password);
        req.addProperty("first_name", p.firstName);
        req.addProperty("last_name", p.lastName);
        req.addProperty("language", "en");
        JsonObject res = post("signup", req);
        p.id = res.get("userid").getAsString();
        p.apiKey = res.get("api_key").getAsString();
        p.qbId = Integer.parseInt(res.getAsJsonObject("profile").get("qb_id").getAsString());
        return p;
    }

    /** b accepts a's connection request. */
    public static void befriend(Person a, Person b) {
        JsonObject req = new JsonObject();
        req.addProperty("userid", a.id);
        req.addProperty("api_key", a.apiKey);
        req.addProperty("requesteeID", b.id);
        post("sendConnectionRequest", req);
        req = new JsonObject();
        req.addProperty("userid", b.id);
        req.addProperty("api_key", b.apiKey);
        req.addProperty("requesterID", a.id);
        post("acceptRequest", req);
    }

    /** The QuickBlox user as LoginActivity builds it (login typed, password = e-mail). */
    public static QBUser qbUser(Person p) {
        QBUser user = new QBUser();
        user.setLogin(p.username);
        user.setPassword(p.email);
        user.setId(p.qbId);
        user.setFullName(p.fullName());
        return user;
    }

    /** The session preferences LoginActivity writes; the peer's chat account exists as after its own sign-in. */
    public static void signIn(Person p, Person... peers) {
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.saveQbUser(qbUser(p));
        CommonUtils.savePreferencesBoolean(c, "IS_USER_LOGIN", true);
        CommonUtils.savePreferencesString(c, "NOTIFICATION_STATUS", "1");
        CommonUtils.savePreferencesString(c, "language_type", "en");
        CommonUtils.savePreferencesString(c, "user_name", p.username);
        CommonUtils.savePreferencesString(c, "user_email", p.email);
        CommonUtils.savePreferencesString(c, "qb_user_full_name", p.fullName());
        CommonUtils.savePreferencesString(c, "user_id", p.id);
        CommonUtils.savePreferencesString(c, "qb_id", String.valueOf(p.qbId));
        CommonUtils.savePreferencesString(c, "api_key", p.apiKey);
        for (Person peer : peers) {
            QBChatServer.addUser(peer.qbId, peer.username, peer.email, peer.fullName());
        }
    }
}
