package com.symetix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quickblox.chat.QBChatServer;
import com.quickblox.users.model.QBUser;
import com.symetix.activity.CountryListActivity;
import com.symetix.activity.HomeActivity;
import com.symetix.backend.Backend;
import com.symetix.imageutils.CropImage;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens on Robolectric against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** One backend for the JVM: RequestURL reads its address once. */
    public static Backend backend;

    static {
        startBackend();
    }

    public static synchronized void startBackend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("symetix.base_url", backend.baseUrl());
        }
    }

    /** Each test is a new run of the app: no EventBus subscriber or chat server state is left from an earlier test. */
    @Before
    public void newEventBus() throws Exception {
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        QBChatServer.reset();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, letting ServiceAsync's threads work. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The activity that the given one started last, as its class. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- Users on the backend stand-in, signed in the way LoginActivity saves a session ----

    private static int seq;

    /** A 1x1 PNG, as the app sends pictures (Base64). */
    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** A name no other test uses in this JVM. */
    public static synchronized String unique(String prefix) {
        return prefix + (++seq) + "x" + (System.nanoTime() % 1000000000L);
    }

    public static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** POSTs the JSON body to an endpoint of the backend stand-in; the reply as JSON. */
    public static JsonObject post(String endpoint, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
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

    /** POSTs a body of key/value pairs. */
    public static JsonObject post(String endpoint, String... kv) {
        return post(endpoint, json(kv));
    }

    /** A user as the backend answered its sign-up or login. */
    public static final class User {
        public final JsonObject json;
        public final String id, apiKey, username, email, fullName;
        public final int qbId;

        public User(JsonObject answer) {
            JsonObject p = answer.getAsJsonObject("profile");
            json = answer;
            id = answer.get("userid").getAsString();
            apiKey = answer.get("api_key").getAsString();
            username = p.get("username").getAsString();
            email = p.get("email").getAsString();
            fullName = p.get("first_name").getAsString() + " " + p.get("last_name").getAsString();
            qbId = Integer.parseInt(p.get("qb_id").getAsString());
        }

        String get(String key) {
            JsonElement e = json.has(key) ? json.get(key) : json.getAsJsonObject("profile").get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /**
     * Signs a user up with that user name (the given fields replace the defaults: first name = user
     * name, last name T, password secret1, female, Chile) and makes it known to the chat server as
     * the backend would.
     */
    public static User signUp(String username, String... fields) {
        JsonObject req = json("username", username, "email", username + "@example.com", "password", "secret1",
                "first_name", username, "last_name", "T", "gender", "Female", "country", "Chile", "language", "en");
        for (int i = 0; i < fields.length; i += 2) req.addProperty(fields[i], fields[i + 1]);
        JsonObject res = post("signup", req);
        assertEquals(res.toString(), "200", res.get("responseCode").getAsString());
        User u = new User(res);
        QBChatServer.addUser(u.qbId, u.username, u.email, u.fullName);
        return u;
    }

    /** A new user with that first name and the last name Test. */
    public static User newUser(String firstName) {
        return signUp(unique(firstName.toLowerCase()), "first_name", firstName, "last_name", "Test");
    }

    public static JsonObject login(String username, String password) {
        return post("login", "username", username, "password", password, "language", "en");
    }

    /** Saves the session that LoginActivity saves after a login (its QuickBlox user: login, password = e-mail). */
    public static User signIn(User u) {
        QBUser qb = new QBUser();
        qb.setLogin(u.username);
        qb.setPassword(u.email);
        qb.setId(u.qbId);
        qb.setFullName(u.fullName);
        SharedPreferencesUtil.saveQbUser(qb);
        Context c = app();
        CommonUtils.savePreferencesString(c, "language_type", "en");
        CommonUtils.savePreferencesString(c, "pay_icon", u.get("payImage"));
        CommonUtils.savePreferencesString(c, "NOTIFICATION_STATUS", "1");
        CommonUtils.savePreferencesBoolean(c, "IS_USER_LOGIN", true);
        CommonUtils.savePreferencesString(c, "user_name", u.username);
        CommonUtils.savePreferencesString(c, "user_email", u.email);
        CommonUtils.savePreferencesString(c, "user_country_name", u.get("country"));
        CommonUtils.savePreferencesString(c, "qb_user_full_name", u.fullName);
        CommonUtils.savePreferencesString(c, "user_id", u.id);
        CommonUtils.savePreferencesString(c, "qb_id", String.valueOf(u.qbId));
        CommonUtils.savePreferencesString(c, "api_key", u.apiKey);
        return u;
    }

    /** Logs the user in over HTTP and saves the session. */
    public static User session(String username, String password) {
        return signIn(new User(login(username, password)));
    }

    /** Calls an endpoint as that user. */
    public static JsonObject as(User user, String endpoint, String... kv) {
        JsonObject body = json(kv);
        body.addProperty("api_key", user.apiKey);
        body.addProperty("userid", user.id);
        body.addProperty("language", "en");
        return post(endpoint, body);
    }

    /** b accepts a's connection request. */
    public static void befriend(User a, User b) {
        post("sendConnectionRequest", "api_key", a.apiKey, "requesteeID", b.id);
        post("acceptRequest", "api_key", b.apiKey, "requesterID", a.id);
    }

    /** Makes a text post for the user; returns its id. */
    public static String newPost(User user, String text, String... extra) {
        JsonObject body = json(extra);
        body.addProperty("api_key", user.apiKey);
        body.addProperty("description", text);
        return post("create_post", body).getAsJsonObject("post_detail").get("postId").getAsString();
    }

    /** The last push the backend sent to the user, or null. */
    public static JsonObject pushTo(User user) {
        JsonObject found = null;
        for (JsonObject push : backend.pushes()) {
            if (push.get("userid").getAsString().equals(user.id)) found = push;
        }
        return found;
    }

    // ---- Screens ----

    /** Starts the home screen as the signed-in user and selects that drawer row. */
    public static HomeActivity home(int row) {
        HomeActivity home = start(HomeActivity.class);
        home.SelectItem(row);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Finds one user by name on the find-users screen (drawer row 4); its list then holds that row alone. */
    public static RecyclerView findUser(String name) {
        View screen = home(4).findViewById(R.id.flContainer);
        RecyclerView rv = screen.findViewById(R.id.rvChatList);
        EditText search = screen.findViewById(R.id.etTypeName);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        search.setText(name);
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rv.getAdapter().getItemCount() == 1); // the search answer, before a layout can ask for more
        return rv;
    }

    /** Answers "yes" in the confirm dialog shown last. */
    public static void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvYes));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String error(TextView v) {
        return v.getError() == null ? null : v.getError().toString();
    }

    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static void layOut(RecyclerView rv, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
    }

    public static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Lays the list out and returns the row at the position, scrolling to it first; null if not bound. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        layOut(rv, 20000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    /** The texts of the TextView with that id in each row the list lays out, joined by "|". */
    public static String rows(RecyclerView rv, int textId) {
        layOut(rv, 100000);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View t = rv.getChildAt(i).findViewById(textId);
            b.append(i > 0 ? "|" : "").append(t instanceof TextView ? ((TextView) t).getText() : "");
        }
        return b.toString();
    }

    /** Clicks the view with that id in the row at that position. */
    public static void clickInRow(RecyclerView rv, int position, int viewId) {
        rows(rv, viewId);
        click(rv.getChildAt(position).findViewById(viewId));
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

    /** The wall once its own answer is in: the first advert sits on row 0 only after that. */
    public static RecyclerView loadedWall(Callable<RecyclerView> wall) {
        waitFor(() -> wall.call() != null && count(wall.call()) > 0
                && row(wall.call(), 0).findViewById(R.id.flAdvertisementLayout).getVisibility() == View.VISIBLE);
        // Shown rows may ask for the next page, which rebuilds the list: wait until it settles.
        Object[] last = {null};
        waitFor(() -> {
            Object now = wall.call().getAdapter();
            boolean same = now == last[0];
            last[0] = now;
            Thread.sleep(300);
            return same;
        });
        try {
            return wall.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The views of the given type under root, in layout order (for the stand-in screens built in code). */
    public static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    public static View withText(Activity a, String text) {
        for (TextView v : views(a.getWindow().getDecorView(), TextView.class)) {
            if (v.getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no view shows " + text);
    }

    // ---- Screens that answer a result to the screen that started them ----

    /**
     * Builds the screen that the caller started for a result last, lets the person act on it, and
     * hands what it finished with back to the caller.
     */
    public static <T extends Activity> T answer(Activity caller, Class<T> type, Consumer<T> person) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        shadowOf(caller).getNextStartedActivity(); // the same start, in the plain list
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        person.accept(screen);
        assertTrue(type.getSimpleName() + " finished", screen.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A small JPEG, as a camera or gallery would leave it. */
    public static File jpeg(File file) {
        try {
            file.getParentFile().mkdirs();
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF3366CC);
            try (FileOutputStream out = new FileOutputStream(file)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** On the country list that the caller opened: types the prefix and taps the first country left. */
    public static void pickCountry(Activity caller, String prefix) {
        answer(caller, CountryListActivity.class, countries -> {
            RecyclerView list = countries.findViewById(R.id.rvCountryList);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            ((EditText) countries.findViewById(R.id.etSearch)).setText(prefix);
            click(row(list, 0).findViewById(R.id.llCountry));
        });
    }

    /** On the place picker that the caller opened: types the address and its coordinates. */
    public static void pickPlace(Activity caller, String address, String lat, String lng) {
        answer(caller, PlaceAutocompleteActivity.class, picker -> {
            List<EditText> fields = views(picker.getWindow().getDecorView(), EditText.class);
            fields.get(0).setText(address);
            fields.get(1).setText(lat);
            fields.get(2).setText(lng);
            click(withText(picker, "OK"));
        });
    }

    /** Taps the photo, chooses Gallery or Camera in the popup, hands a JPEG in and lets CropImage crop it. */
    public static void photo(Activity screen, boolean camera) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen.findViewById(R.id.iv_profile));
        Dialog popup = ShadowDialog.getLatestDialog();
        click(popup.findViewById(camera ? R.id.tvCamera : R.id.tvGallery));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        Intent data = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            jpeg(new File(out.getPath()));
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            data.setData(Uri.fromFile(jpeg(new File(screen.getCacheDir(), "gallery.jpg"))));
        }
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        answer(screen, CropImage.class, crop -> { });
    }
}
