/*
 * Covers signing in through the Facebook button on LoginActivity, with the SDK's FacebookActivity
 * answered by typing a name and an email into its fields. An account that has an email goes
 * straight to HomeActivity. One without an email lands on FbLoginActivity, which checks the typed
 * address before it finishes the sign-up. Each test then reads the stored api_key, fetches the
 * profile from the backend and compares it, and the saved preferences, with what was typed.
 */
package com.symetix.activity;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.gson.JsonObject;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookLoginTest extends AppTestBase {

    /**
     * Started fresh before each test, after English is saved, so the English messages asserted
     * below apply.
     */
    private LoginActivity login;

    @Before
    public void openLogin() {
        // The language is saved before the screen starts so it comes up in English.
        CommonUtils.savePreferencesString(app(), "language_type", "en");
        login = start(LoginActivity.class);
    }

    /** Taps the Facebook button and signs in on the stand-in Facebook screen with the typed account. */
    private void facebook(String name, String email) {
        click(login.findViewById(R.id.tvFacebook));
        // answer runs the lambda on the FacebookActivity the click started; the window's first two
        // EditTexts are taken as name and email, in that order.
        answer(login, FacebookActivity.class, fb -> {
            List<EditText> fields = views(fb.getWindow().getDecorView(), EditText.class);
            fields.get(0).setText(name);
            fields.get(1).setText(email);
            click(withText(fb, "Sign in"));
        });
    }

    private static String apiKeyIsSet() {
        // Reads the api_key the app saved at sign-in; it is used to fetch the profile.
        return CommonUtils.getPreferencesString(app(), "api_key");
    }

    @Test
    public void accountWithEmailSignsInWithSocialSignUp() {
        // unique keeps the email unused, so the backend makes a new account instead of matching an
        // earlier one.
        String email = unique("fb") + "@example.com";
        facebook("Rosa Vidal", email);
        waitFor(() -> login.isFinishing());

        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(CommonUtils.getPreferencesBoolean(app(), "IS_USER_LOGIN"));
        JsonObject me = post("get_profile", json("api_key", apiKeyIsSet())).getAsJsonObject("profile_data");
        assertEquals(email, me.get("email").getAsString());
        // the trading screen sends it with the stored access code
        assertEquals(email, CommonUtils.getPreferencesString(app(), "user_email"));
        // The typed full name is split at the space into first and last name on the profile.
        assertEquals("Rosa", me.get("first_name").getAsString());
        assertEquals("Vidal", me.get("last_name").getAsString());
        // The chat id on the profile must match both the saved qb_id and the cached chat user, so
        // chat is logged in as this same account.
        assertEquals(me.get("qb_id").getAsString(), CommonUtils.getPreferencesString(app(), "qb_id"));
        assertEquals(Integer.valueOf(me.get("qb_id").getAsString()), SharedPrefsHelper.getInstance().getQbUser().getId());
    }

    @Test
    public void accountWithoutEmailAsksForOneOnFbLoginThenSignsIn() {
        // An empty email stops the sign-in short: FbLoginActivity is started and IS_USER_LOGIN
        // stays false.
        facebook("Tomas Gil", "");
        // The next screen is started asynchronously, so the wait polls until it is there before
        // nextStarted reads it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent asked = nextStarted(login);
        assertEquals(FbLoginActivity.class.getName(), asked.getComponent().getClassName());
        assertFalse(CommonUtils.getPreferencesBoolean(app(), "IS_USER_LOGIN"));

        FbLoginActivity fbLogin = start(FbLoginActivity.class, asked);
        EditText etEmail = fbLogin.findViewById(R.id.et_email);
        // An empty field and then a string without a proper address each leave their own error on
        // the field and keep the screen open.
        click(fbLogin.findViewById(R.id.tvSend));
        assertEquals("Please enter your email", error(etEmail));
        etEmail.setText("tomas-at-example");
        click(fbLogin.findViewById(R.id.tvSend));
        assertEquals("Please enter a valid email", error(etEmail));

        String email = unique("tomas") + "@example.com";
        etEmail.setText(email);
        click(fbLogin.findViewById(R.id.tvSend));
        waitFor(() -> fbLogin.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(fbLogin).getComponent().getClassName());
        JsonObject me = post("get_profile", json("api_key", apiKeyIsSet())).getAsJsonObject("profile_data");
        assertEquals(email, me.get("email").getAsString());
        assertEquals(email, CommonUtils.getPreferencesString(app(), "user_email"));
        // The username only has to start with the first name, which allows for anything the
        // sign-up appends.
        assertTrue(me.get("username").getAsString().startsWith("Tomas"));
        assertEquals("Tomas", me.get("first_name").getAsString());
        assertEquals("Gil", me.get("last_name").getAsString());
    }

    @Test
    public void fbLoginSendsTheGenderAndDateItWasGiven() {
        // FbLoginActivity is started directly with the extras it reads, so gender and birth date
        // reach the sign-up without the Facebook screen.
        Intent intent = new Intent(app(), FbLoginActivity.class)
                .putExtra("user_name", unique("eva")).putExtra("first_name", "Eva")
                .putExtra("gender", "Female").putExtra("dob", "1990-05-21").putExtra("social_id", unique("9"));
        FbLoginActivity fbLogin = start(FbLoginActivity.class, intent);
        ((EditText) fbLogin.findViewById(R.id.et_email)).setText(unique("eva") + "@example.com");
        click(fbLogin.findViewById(R.id.tvSend));
        waitFor(() -> fbLogin.isFinishing());

        JsonObject me = post("get_profile", json("api_key", apiKeyIsSet())).getAsJsonObject("profile_data");
        assertEquals("Female", me.get("gender").getAsString());
        // The date goes in as 1990-05-21 and comes back as 05-21-1990, that is, year-month-day in
        // and month-day-year out.
        assertEquals("05-21-1990", me.get("dob").getAsString());
    }
}
