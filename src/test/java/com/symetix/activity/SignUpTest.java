/*
 * Drives the sign-up screen with English messages forced. Choices such as gender, photo, country
 * and address are made on the screen first, and then fill() types all six text fields and taps
 * sign up. One test signs up in full and checks the profile the backend returns and the values
 * stored in preferences. A second walks the validation messages and a name the server refuses, and
 * a third follows the terms link to its web page.
 */
package com.symetix.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, and the terms page it links to. */
public class SignUpTest extends AppTestBase {

    /**
     * Rebuilt before each test by openSignUp.
     */
    private SignUpActivity signUp;

    @Before
    public void openSignUp() {
        // Stored before the activity starts, so the messages asserted below are the English ones.
        CommonUtils.savePreferencesString(app(), "language_type", "en");
        signUp = start(SignUpActivity.class);
    }

    private EditText field(int id) {
        return signUp.findViewById(id);
    }

    /**
     * Every call sets all six fields and submits again, so each validation step below changes one
     * value and keeps the others valid.
     */
    private void fill(String user, String first, String last, String email, String password, String confirm) {
        field(R.id.et_UserName).setText(user);
        field(R.id.et_first_name).setText(first);
        field(R.id.et_last_name).setText(last);
        field(R.id.et_email).setText(email);
        field(R.id.et_password).setText(password);
        field(R.id.et_confirm_password).setText(confirm);
        click(signUp.findViewById(R.id.tv_signup));
    }

    @Test
    public void signUpWithPhotoCountryAndAddressOpensHome() throws Exception {
        String name = unique("sara");
        click(signUp.findViewById(R.id.rbFemale));
        photo(signUp, false);
        click(signUp.findViewById(R.id.tvCountry));
        // Partial text; the profile check below expects it to resolve to Uruguay.
        pickCountry(signUp, "ur");
        click(signUp.findViewById(R.id.tvAddress));
        pickPlace(signUp, "Av. 18 de Julio 1000, Montevideo", "-34.905", "-56.191");

        // The email is typed with a capital letter and the first name in lower case; the profile
        // below holds the email in lower case and the first name capitalised.
        fill(name, "sara", "Paz", name + "@Example.com", "secret1", "secret1");
        // Sign up finishes asynchronously, so the test waits until the activity closes before
        // reading which screen it opened.
        waitFor(() -> signUp.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(signUp).getComponent().getClassName());
        assertEquals(CommonUtils.getPreferencesString(app(), "qb_id"),
                String.valueOf(SharedPrefsHelper.getInstance().getQbUser().getId()));

        JsonObject me = post("get_profile", json("api_key", CommonUtils.getPreferencesString(app(), "api_key")))
                .getAsJsonObject("profile_data");
        assertEquals(CommonUtils.getPreferencesString(app(), "user_id"), me.get("userid").getAsString());
        assertEquals("Sara", me.get("first_name").getAsString());
        assertEquals(name + "@example.com", me.get("email").getAsString());
        // The chat user's password is the lower-cased email, not the typed password.
        assertEquals(name + "@example.com", SharedPrefsHelper.getInstance().getQbUser().getPassword());
        // the typed password is kept only as its SHA-256 digest
        assertEquals("5b11618c2e44027877d0cd0921ed166b9f176f50587fc91e7534dd2946db77d6",
                CommonUtils.getPreferencesString(app(), "user_pass"));
        assertEquals("Female", me.get("gender").getAsString());
        assertEquals("Uruguay", me.get("country").getAsString());
        assertEquals("Av. 18 de Julio 1000, Montevideo", me.get("address").getAsString());
        // The server returns the latitude as a string, hence the parse and the tolerance.
        assertEquals(-34.905, Double.parseDouble(me.get("lat").getAsString()), 1e-9);
        // Fetches the stored photo URL to prove that the upload is served, with HTTP 200.
        HttpURLConnection photo = (HttpURLConnection) new URL(me.get("image").getAsString()).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertEquals(me.get("image").getAsString(), CommonUtils.getPreferencesString(app(), "user_image"));
    }

    @Test
    public void eachValidationShowsItsMessageAndTheServerRefusesATakenName() {
        String taken = unique("taken");
        // Registers this name first so that the last submit below hits a name that is already
        // taken.
        signUp(taken);
        String mail = unique("new") + "@example.com";

        // In these calls one field at a time is bad, and its message is read from that field's
        // error.
        fill("", "Ana", "Paz", mail, "secret1", "secret1");
        assertEquals("Please enter your user name", error(field(R.id.et_UserName)));
        fill("ana", "", "Paz", mail, "secret1", "secret1");
        assertEquals("Please enter your first name", error(field(R.id.et_first_name)));
        fill("ana", "Ana", "", mail, "secret1", "secret1");
        assertEquals("Please enter your last name", error(field(R.id.et_last_name)));
        fill("ana", "Ana", "Paz", "", "secret1", "secret1");
        assertEquals("Please enter your email", error(field(R.id.et_email)));
        // "ana@" is not empty but has no domain, so it fails the format check.
        fill("ana", "Ana", "Paz", "ana@", "secret1", "secret1");
        assertEquals("Please enter a valid email", error(field(R.id.et_email)));
        fill("ana", "Ana", "Paz", mail, "", "secret1");
        assertEquals("Please enter your password", error(field(R.id.et_password)));
        // "abc" has three characters, fewer than the six required; the same value in the confirm
        // field keeps the mismatch check out of play.
        fill("ana", "Ana", "Paz", mail, "abc", "abc");
        assertEquals("Password must be at least 6 characters", error(field(R.id.et_password)));
        fill("ana", "Ana", "Paz", mail, "secret1", "");
        assertEquals("Please confirm your password", error(field(R.id.et_confirm_password)));
        fill("ana", "Ana", "Paz", mail, "secret1", "secret2");
        assertEquals("Passwords do not match", error(field(R.id.et_confirm_password)));
        fill("ana", "Ana", "Paz", mail, "secret1", "secret1");
        // With every field valid but no country chosen, the screen shows a message and no toast
        // has been raised.
        assertTrue(withText(signUp, "Please select your country").isShown());
        assertNull(ShadowToast.getLatestToast());

        click(signUp.findViewById(R.id.tvCountry));
        pickCountry(signUp, "Chi");
        fill(taken, "Ana", "Paz", mail, "secret1", "secret1");
        // The refusal comes as a toast from the server reply, so the test polls for it; the
        // activity stays open.
        waitFor(() -> "Username already exists".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(signUp.isFinishing());
        // No gender was tapped in this test, so male stays the default choice.
        assertTrue(((RadioButton) signUp.findViewById(R.id.rbMale)).isChecked());
    }

    @Test
    public void termsPageFromTheServerShowsInTheWebView() {
        // The link only starts the activity; the test then starts it by hand from the captured
        // intent.
        click(signUp.findViewById(R.id.tvTermandConditions));
        Intent next = nextStarted(signUp);
        assertEquals(TermAndConditionActivity.class.getName(), next.getComponent().getClassName());
        TermAndConditionActivity terms = start(TermAndConditionActivity.class, next);
        WebView web = terms.findViewById(R.id.webView);
        // The page is fetched asynchronously and shown through loadDataWithBaseURL, so the test
        // waits for that call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Terms and conditions</h2>"));
    }
}
