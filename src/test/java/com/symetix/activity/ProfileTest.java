/*
 * Exercises both profile screens against the server. EditProfileActivity loads the signed-in
 * user's profile into disabled fields, and tvNext turns on edit mode and shows the update button.
 * A save reloads the profile, which hides that button again, so the waits watch its visibility.
 * The edit test also checks what later saves keep when a field is left alone, both in the same
 * visit and on a new one. KeyWatcher listens on EventBus for the invalid-key notice caused by an
 * unknown stored api_key, and the last test checks another user's details and photo, plus the
 * toast for an unknown id.
 */
package com.symetix.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.utility.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Own profile (EditProfileActivity) and another user's profile (OtherUserProfileActivity). */
public class ProfileTest extends AppTestBase {


    /**
     * Reads one radio button's checked state; gender is shown as a pair of them.
     */
    private static boolean checked(android.app.Activity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void ownProfileLoadsAndEditsAreSavedAndShownAfterTheReload() {
        String name = unique("lola");
        signUp(name, "first_name", "Ana");
        session(name, "secret1");
        EditProfileActivity profile = start(EditProfileActivity.class);
        // The wait ends when the loaded user name appears; Chile and the female gender are what an
        // account shows when sign-up set neither.
        waitFor(() -> text(profile, R.id.et_user_name).equals(name));
        assertEquals("Ana", text(profile, R.id.et_first_name));
        assertEquals("Chile", text(profile, R.id.tvCountry));
        assertTrue(checked(profile, R.id.rbFemale));
        // Fields stay disabled until edit mode is entered.
        assertFalse(profile.findViewById(R.id.et_first_name).isEnabled());
        String oldImage = CommonUtils.getPreferencesString(app(), "user_image");

        click(profile.findViewById(R.id.tvNext));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_update).getVisibility());
        ((EditText) profile.findViewById(R.id.et_first_name)).setText("Luisa");
        click(profile.findViewById(R.id.rbMale));
        click(profile.findViewById(R.id.tv_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the field shows 05-21-1990 in
        // month-day-year order.
        date.updateDate(1990, 4, 21);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("05-21-1990", text(profile, R.id.tv_date));
        click(profile.findViewById(R.id.tvAddress));
        // The place and country pickers opened by these clicks are answered directly; the country
        // picker is given pe, and the saved country shows as Peru.
        pickPlace(profile, "Calle Mayor 5, Lima", "-12.05", "-77.04");
        click(profile.findViewById(R.id.tvCountry));
        pickCountry(profile, "pe");
        photo(profile, true);

        click(profile.findViewById(R.id.tv_update));
        // the save reloads the profile, which ends edit mode
        waitFor(() -> profile.findViewById(R.id.tv_update).getVisibility() == View.GONE);
        assertEquals("05-21-1990", text(profile, R.id.tv_date));
        assertEquals("Luisa", text(profile, R.id.et_first_name));
        assertTrue(checked(profile, R.id.rbMale));
        assertEquals("Calle Mayor 5, Lima", text(profile, R.id.tvAddress));
        assertEquals("Peru", text(profile, R.id.tvCountry));
        String image = CommonUtils.getPreferencesString(app(), "user_image");
        // A new upload stores an image path under /files/ that differs from the earlier one; the
        // path is also the assertion's failure message.
        assertTrue(image, image.contains("/files/") && !image.equals(oldImage));

        // The server stores the gender picked by the radio button.
        JsonObject stored = login(name, "secret1").getAsJsonObject("profile");
        assertEquals("Male", stored.get("gender").getAsString());

        // a later save that leaves the date alone keeps it
        click(profile.findViewById(R.id.tvNext));
        ((EditText) profile.findViewById(R.id.et_last_name)).setText("Soto");
        click(profile.findViewById(R.id.tv_update));
        waitFor(() -> profile.findViewById(R.id.tv_update).getVisibility() == View.GONE);
        // The date shown after this reload is still the one saved earlier.
        assertEquals("05-21-1990", text(profile, R.id.tv_date));
        assertEquals("Soto", login(name, "secret1").getAsJsonObject("profile").get("last_name").getAsString());
        // stored holds the profile as read after the first save: the picked latitude and the
        // uploaded image path.
        assertEquals("-12.05", stored.get("lat").getAsString());
        assertEquals(image, stored.get("image").getAsString());

        // a save on a later visit that picks no address keeps the stored coordinates
        EditProfileActivity again = start(EditProfileActivity.class);
        // A fresh screen shows the stored address; this visit saves without opening the place
        // picker.
        waitFor(() -> text(again, R.id.tvAddress).equals("Calle Mayor 5, Lima"));
        click(again.findViewById(R.id.tvNext));
        ((EditText) again.findViewById(R.id.et_last_name)).setText("Vega");
        click(again.findViewById(R.id.tv_update));
        // Wait until the server holds the new last name; the longitude is still the one picked on
        // the first visit.
        waitFor(() -> login(name, "secret1").getAsJsonObject("profile").get("last_name").getAsString().equals("Vega"));
        assertEquals("-77.04", login(name, "secret1").getAsJsonObject("profile").get("long").getAsString());
    }

    /**
     * Registered on EventBus by the test, which calls onEvent for each NotifyInvalidKey posted;
     * volatile lets the polling wait see a write made on another thread.
     */
    public static class KeyWatcher {
        volatile boolean invalid;

        public void onEvent(NotifyInvalidKey event) {
            invalid = event.isInvalid;
        }
    }

    @Test
    public void unknownApiKeyFiresNotifyInvalidKey() {
        CommonUtils.savePreferencesString(app(), "language_type", "en");
        // The server has no account for this api_key, so the profile request is refused.
        CommonUtils.savePreferencesString(app(), "api_key", "no-such-key");
        KeyWatcher watcher = new KeyWatcher();
        EventBus.getDefault().register(watcher);
        try {
            EditProfileActivity profile = start(EditProfileActivity.class);
            waitFor(() -> watcher.invalid);
            // No profile data is filled in after the refusal.
            assertEquals("", text(profile, R.id.et_user_name));
        } finally {
            // Unregistering in finally keeps the watcher off the shared default bus for later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(watcher);
        }
    }

    @Test
    public void anotherUsersDetailsAndPhotoShow() {
        // A 24×24 single-colour PNG, sent as base64 at sign-up, gives this user a real photo for
        // the screen to download.
        Bitmap face = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFFCC8844);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.PNG, 100, png);
        String other = unique("olga");
        User them = signUp(other, "first_name", "Olga", "gender", "Male", "country", "Spain",
                "address", "Gran Via 1", "image", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        String me = unique("max");
        signUp(me);
        session(me, "secret1");

        // The other user is named only by OTHER_USER_ID; the viewer is the session opened just
        // before.
        Intent intent = new Intent(app(), OtherUserProfileActivity.class)
                .putExtra("OTHER_USER_ID", them.id);
        OtherUserProfileActivity profile = start(OtherUserProfileActivity.class, intent);
        waitFor(() -> text(profile, R.id.tvUserName).equals(other));
        // The header repeats the user name.
        assertEquals(other, text(profile, R.id.tvHeader));
        assertEquals("Olga", text(profile, R.id.tvFirstName));
        assertEquals(other + "@example.com", text(profile, R.id.tvEmail));
        assertEquals("Spain", text(profile, R.id.tvCountry));
        assertEquals("Gran Via 1", text(profile, R.id.tvAddress));
        assertTrue(checked(profile, R.id.rbMale));
        ImageView photo = profile.findViewById(R.id.iv_profile);
        // Picasso's drawable holds the downloaded photo (a failed load shows the default icon); its
        // dispatcher batches results on a delay, so the clock moves on while waiting
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() != null && photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });

        // An id that no account has ends in a toast and leaves the name field empty.
        OtherUserProfileActivity unknown = start(OtherUserProfileActivity.class,
                new Intent(app(), OtherUserProfileActivity.class).putExtra("OTHER_USER_ID", "999999"));
        waitFor(() -> "User not found".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(unknown, R.id.tvUserName));
    }
}
