package com.symetix;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetix.utility.CommonUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Users made over HTTP and signed in the way LoginActivity stores a session. */
public abstract class PostsTestBase extends AppTestBase {

    private static int counter;

    /** Calls a backend endpoint with a JSON body made of key/value pairs. */
    public static JsonObject api(String endpoint, String... kv) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) body.addProperty(kv[i], kv[i + 1]);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(s.next()).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs up a new user; the answer holds userid, api_key and profile. */
    public static JsonObject newUser(String name) {
        String u = name + System.nanoTime() + (counter++);
        return api("signup", "username", u, "email", u + "@mail.test", "password", "secret1",
                "first_name", name, "last_name", "Test", "country", "Chile");
    }

    /** Stores the session as LoginActivity does after a login. */
    public static JsonObject signIn(JsonObject user) {
        Context c = RuntimeEnvironment.getApplication();
        JsonObject p = user.getAsJsonObject("profile");
        CommonUtils.savePreferencesBoolean(c, "IS_USER_LOGIN", true);
        CommonUtils.savePreferencesString(c, "user_id", user.get("userid").getAsString());
        CommonUtils.savePreferencesString(c, "api_key", user.get("api_key").getAsString());
        CommonUtils.savePreferencesString(c, "qb_id", p.get("qb_id").getAsString());
        CommonUtils.savePreferencesString(c, "user_name", p.get("username").getAsString());
        CommonUtils.savePreferencesString(c, "user_country_name", p.get("country").getAsString());
        CommonUtils.savePreferencesString(c, "language_type", "en");
        CommonUtils.savePreferencesString(c, "pay_icon", user.get("payImage").getAsString());
        return user;
    }

    public static String id(JsonObject user) {
        return user.get("userid").getAsString();
    }

    public static String key(JsonObject user) {
        return user.get("api_key").getAsString();
    }

    /** Makes a text post for the user over HTTP; returns its id. */
    public static String post(JsonObject user, String text, String... extra) {
        String[] kv = new String[4 + extra.length];
        kv[0] = "api_key"; kv[1] = key(user); kv[2] = "description"; kv[3] = text;
        System.arraycopy(extra, 0, kv, 4, extra.length);
        return api("create_post", kv).getAsJsonObject("post_detail").get("postId").getAsString();
    }

    /** Lays the list out and returns the row at the position, scrolling to it first. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** The row whose post text is the given one, or null. */
    public static View rowShowing(RecyclerView rv, String text) {
        for (int i = 0; i < count(rv); i++) {
            View r = row(rv, i);
            TextView t = r == null ? null : (TextView) r.findViewById(R.id.tvCommentedText);
            if (t != null && text.equals(t.getText().toString())) return r;
        }
        return null;
    }

    /** Makes two users friends through a request and its acceptance. */
    public static void befriend(JsonObject a, JsonObject b) {
        api("sendConnectionRequest", "api_key", key(a), "requesteeID", id(b));
        api("acceptRequest", "api_key", key(b), "requesterID", id(a));
    }

    /** The wall once its own answer is in: the first advert sits on row 0 only after that. */
    public static RecyclerView loadedWall(java.util.concurrent.Callable<RecyclerView> wall) {
        waitFor(() -> call(wall) != null && count(call(wall)) > 0
                && row(call(wall), 0).findViewById(R.id.flAdvertisementLayout).getVisibility() == View.VISIBLE);
        // Shown rows may ask for the next page, which rebuilds the list: wait until it settles.
        Object[] last = {null};
        waitFor(() -> {
            Object now = call(wall).getAdapter();
            boolean same = now == last[0];
            last[0] = now;
            Thread.sleep(300);
            return same;
        });
        return call(wall);
    }

    private static RecyclerView call(java.util.concurrent.Callable<RecyclerView> c) {
        try {
            return c.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }
}
