package com.symetix.fragment;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.utility.CommonUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** Users made on the backend stand-in over HTTP, signed in the way LoginActivity saves a session. */
public final class Users {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private Users() {
    }

    /** A name no other test uses. */
    public static String unique(String prefix) {
        return prefix + System.nanoTime() % 1000000000L + "x" + COUNT.incrementAndGet();
    }

    /** POSTs a JSON body of key/value pairs to an endpoint of the stand-in; the reply as JSON. */
    public static JsonObject post(String endpoint, String... kv) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            body.addProperty(kv[i], kv[i + 1]);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppTestBase.backend.baseUrl() + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A 1x1 PNG, as the app sends pictures (Base64). */
    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** Signs up a user with that name and country; the reply holds userid, api_key and profile. */
    public static JsonObject signUp(String name, String country, String... more) {
        String[] kv = {"username", name, "email", name + "@example.org", "password", "secret1",
                "first_name", name, "last_name", "T", "country", country, "language", "en"};
        String[] all = java.util.Arrays.copyOf(kv, kv.length + more.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        JsonObject r = post("signup", all);
        if (!r.get("responseCode").getAsString().equals("200")) throw new AssertionError(r.toString());
        return r;
    }

    /** The user with exactly that name (the data file names some), signed up once or logged in again. */
    public static JsonObject named(String name, String country) {
        JsonObject r = post("signup", "username", name, "email", name + "@example.org", "password", "secret1",
                "first_name", name, "last_name", "T", "country", country, "language", "en");
        if (!r.get("responseCode").getAsString().equals("200")) {
            r = post("login", "username", name, "password", "secret1", "language", "en");
            as(r, "update_profile", "country", country);
            r = post("login", "username", name, "password", "secret1", "language", "en");
        }
        return r;
    }

    /** Calls an endpoint as that user (api_key of its session). */
    public static JsonObject as(JsonObject user, String endpoint, String... kv) {
        String[] all = new String[kv.length + 6];
        System.arraycopy(kv, 0, all, 0, kv.length);
        all[kv.length] = "api_key";
        all[kv.length + 1] = user.get("api_key").getAsString();
        all[kv.length + 2] = "userid";
        all[kv.length + 3] = id(user);
        all[kv.length + 4] = "language";
        all[kv.length + 5] = "en";
        return post(endpoint, all);
    }

    public static String id(JsonObject user) {
        return user.get("userid").getAsString();
    }

    /** Saves the session keys that LoginActivity saves after a login. */
    public static void signIn(JsonObject user) {
        Context c = RuntimeEnvironment.getApplication();
        JsonObject p = user.getAsJsonObject("profile");
        CommonUtils.savePreferencesString(c, "language_type", "en");
        CommonUtils.savePreferencesBoolean(c, "IS_USER_LOGIN", true);
        CommonUtils.savePreferencesString(c, "user_name", p.get("username").getAsString());
        CommonUtils.savePreferencesString(c, "user_email", p.get("email").getAsString());
        CommonUtils.savePreferencesString(c, "user_country_name", p.get("country").getAsString());
        CommonUtils.savePreferencesString(c, "user_id", id(user));
        CommonUtils.savePreferencesString(c, "qb_id", p.get("qb_id").getAsString());
        CommonUtils.savePreferencesString(c, "api_key", user.get("api_key").getAsString());
    }

    /** Starts the home screen as the signed-in user and selects that drawer row. */
    public static HomeActivity home(int row) {
        HomeActivity home = AppTestBase.start(HomeActivity.class);
        home.SelectItem(row);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Clicks the view with that id in the row at that position. */
    public static void clickInRow(RecyclerView rv, int position, int viewId) {
        rows(rv, viewId);
        AppTestBase.click(rv.getChildAt(position).findViewById(viewId));
    }

    /** Answers "yes" in the confirm dialog shown last. */
    public static void confirm() {
        AppTestBase.click(ShadowDialog.getLatestDialog().findViewById(R.id.tvYes));
    }

    /** The texts of the TextView with that id in each row the RecyclerView shows, joined by "|". */
    public static String rows(RecyclerView rv, int textId) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View t = rv.getChildAt(i).findViewById(textId);
            b.append(i > 0 ? "|" : "").append(t instanceof TextView ? ((TextView) t).getText() : "");
        }
        return b.toString();
    }
}
