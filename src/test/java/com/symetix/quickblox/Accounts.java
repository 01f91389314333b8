package com.symetix.quickblox;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quickblox.chat.QBChatServer;
import com.quickblox.users.model.QBUser;
import com.symetix.AppTestBase;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/** Users made on the backend stand-in over HTTP, and the session a sign-in leaves on the device. */
public class Accounts {

    private static final AtomicInteger counter = new AtomicInteger();

    public final String userId, apiKey, qbId, username, email, fullName, payImage;

    private Accounts(JsonObject res, String username) {
        JsonObject profile = res.getAsJsonObject("profile");
        userId = res.get("userid").getAsString();
        apiKey = res.get("api_key").getAsString();
        payImage = res.get("payImage").getAsString();
        qbId = profile.get("qb_id").getAsString();
        email = profile.get("email").getAsString();
        fullName = profile.get("first_name").getAsString() + " " + profile.get("last_name").getAsString();
        this.username = username;
    }

    /** A new backend user, known to the chat server as the backend would have made it. */
    public static Accounts signUp(String firstName) {
        String name = "u" + System.nanoTime() + "_" + counter.incrementAndGet();
        JsonObject req = new JsonObject();
        req.addProperty("username", name);
        req.addProperty("email", name + "@example.invalid");
        req.addProperty("password", "secret1");
        req.addProperty("first_name", firstName);
        req.addProperty("last_name", "Test");
        Accounts a = new Accounts(post("signup", req), name);
        QBChatServer.addUser(Integer.parseInt(a.qbId), a.username, a.email, a.fullName);
        return a;
    }

    /** Makes the two users friends through the backend's request and accept. */
    public static void befriend(Accounts a, Accounts b) {
        JsonObject req = new JsonObject();
        req.addProperty("api_key", a.apiKey);
        req.addProperty("requesteeID", b.userId);
        post("sendConnectionRequest", req);
        req = new JsonObject();
        req.addProperty("api_key", b.apiKey);
        req.addProperty("requesterID", a.userId);
        post("acceptRequest", req);
    }

    /** The preferences LoginActivity leaves after a sign-in. */
    public Accounts signInOnDevice() {
        Context c = RuntimeEnvironment.getApplication();
        QBUser user = new QBUser();
        user.setLogin(username);
        user.setPassword(email);
        user.setId(Integer.parseInt(qbId));
        user.setFullName(fullName);
        SharedPreferencesUtil.saveQbUser(user);
        CommonUtils.savePreferencesString(c, "pay_icon", payImage);
        CommonUtils.savePreferencesString(c, "NOTIFICATION_STATUS", "1");
        CommonUtils.savePreferencesBoolean(c, "IS_USER_LOGIN", true);
        CommonUtils.savePreferencesString(c, "user_name", username);
        CommonUtils.savePreferencesString(c, "qb_user_full_name", fullName);
        CommonUtils.savePreferencesString(c, "user_id", userId);
        CommonUtils.savePreferencesString(c, "qb_id", qbId);
        CommonUtils.savePreferencesString(c, "api_key", apiKey);
        CommonUtils.savePreferencesString(c, "language_type", "en");
        return this;
    }

    public static JsonObject post(String endpoint, JsonObject body) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(AppTestBase.backend.baseUrl() + endpoint).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            try (OutputStream os = con.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner s = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(s.next()).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
