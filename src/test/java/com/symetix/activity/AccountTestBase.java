package com.symetix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.imageutils.CropImage;
import com.symetix.utility.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts on the backend stand-in, and screens that answer a result to the screen that started them. */
abstract class AccountTestBase extends AppTestBase {

    private static int seq;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user name no other test uses in this JVM. */
    static synchronized String unique(String prefix) {
        return prefix + (++seq) + (System.nanoTime() % 100000);
    }

    static JsonObject post(String endpoint, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(s.next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    /** Signs a user up on the backend as SignUpActivity would; returns the answer (userid, profile). */
    static JsonObject signUp(String username, String password, String... extra) {
        JsonObject req = json("username", username, "password", password, "email", username + "@example.com",
                "first_name", "Ana", "last_name", "Ruiz", "gender", "Female", "country", "Chile", "language", "en");
        for (int i = 0; i < extra.length; i += 2) req.addProperty(extra[i], extra[i + 1]);
        JsonObject res = post("signup", req);
        assertEquals(res.toString(), "200", res.get("responseCode").getAsString());
        return res;
    }

    static JsonObject login(String username, String password) {
        return post("login", json("username", username, "password", password, "language", "en"));
    }

    /** Logs the user in and saves the session preferences the way LoginActivity does. */
    static JsonObject session(String username, String password) {
        JsonObject res = login(username, password);
        JsonObject p = res.getAsJsonObject("profile");
        Context c = app();
        CommonUtils.savePreferencesString(c, "language_type", "en");
        CommonUtils.savePreferencesBoolean(c, "IS_USER_LOGIN", true);
        CommonUtils.savePreferencesString(c, "user_id", res.get("userid").getAsString());
        CommonUtils.savePreferencesString(c, "api_key", res.get("api_key").getAsString());
        CommonUtils.savePreferencesString(c, "qb_id", p.get("qb_id").getAsString());
        CommonUtils.savePreferencesString(c, "user_name", p.get("username").getAsString());
        CommonUtils.savePreferencesString(c, "user_email", p.get("email").getAsString());
        return res;
    }

    /**
     * Builds the screen that the caller started for a result last, lets the person act on it, and
     * hands what it finished with back to the caller.
     */
    static <T extends Activity> T answer(Activity caller, Class<T> type, Consumer<T> person) {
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

    /** The views of the given type under root, in layout order (for the stand-in screens built in code). */
    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    static View withText(Activity a, String text) {
        for (TextView v : views(a.getWindow().getDecorView(), TextView.class)) {
            if (v.getText().toString().equals(text)) return v;
        }
        throw new AssertionError("no view shows " + text);
    }

    /** A small JPEG, as a camera or gallery would leave it. */
    static File jpeg(File file) {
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

    /** The row at the position, after laying the list out as the screen would. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** On the country list that the caller opened: types the prefix and taps the first country left. */
    static void pickCountry(Activity caller, String prefix) {
        answer(caller, CountryListActivity.class, countries -> {
            RecyclerView list = countries.findViewById(R.id.rvCountryList);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            ((EditText) countries.findViewById(R.id.etSearch)).setText(prefix);
            click(row(list, 0).findViewById(R.id.llCountry));
        });
    }

    /** On the place picker that the caller opened: types the address and its coordinates. */
    static void pickPlace(Activity caller, String address, String lat, String lng) {
        answer(caller, PlaceAutocompleteActivity.class, picker -> {
            List<EditText> fields = views(picker.getWindow().getDecorView(), EditText.class);
            fields.get(0).setText(address);
            fields.get(1).setText(lat);
            fields.get(2).setText(lng);
            click(withText(picker, "OK"));
        });
    }

    /** Taps the photo, chooses Gallery or Camera in the popup, hands a JPEG in and lets CropImage crop it. */
    static void photo(Activity screen, boolean camera) {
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

    static String error(TextView v) {
        return v.getError() == null ? null : v.getError().toString();
    }
}
