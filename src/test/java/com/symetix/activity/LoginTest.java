package com.symetix.activity;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;
import com.symetix.R;
import com.symetix.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AccountTestBase {

    private LoginActivity login;
    private EditText etUser, etPassword;

    @Before
    public void openLogin() {
        CommonUtils.savePreferencesString(app(), "language_type", "en");
        login = start(LoginActivity.class);
        etUser = login.findViewById(R.id.et_email);
        etPassword = login.findViewById(R.id.et_password);
    }

    private void logIn(String user, String password) {
        etUser.setText(user);
        etPassword.setText(password);
        click(login.findViewById(R.id.tv_login));
    }

    @Test
    public void signedUpUserOpensHomeWithTheSessionSaved() {
        String name = unique("lena");
        JsonObject signup = signUp(name, "secret1");
        String qbId = signup.getAsJsonObject("profile").get("qb_id").getAsString();

        logIn(name, "secret1");
        waitFor(() -> login.isFinishing());

        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(CommonUtils.getPreferencesBoolean(app(), "IS_USER_LOGIN"));
        assertEquals(signup.get("userid").getAsString(), CommonUtils.getPreferencesString(app(), "user_id"));
        assertEquals(qbId, CommonUtils.getPreferencesString(app(), "qb_id"));
        assertFalse(CommonUtils.getPreferencesString(app(), "api_key").isEmpty());
        // the chat and call code read the QuickBlox user from here
        QBUser qb = SharedPrefsHelper.getInstance().getQbUser();
        assertEquals(Integer.valueOf(qbId), qb.getId());
        assertEquals(name, qb.getLogin());
        assertEquals("Ana Ruiz", qb.getFullName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        String name = unique("mia");
        signUp(name, "secret1");
        logIn(name, "secret2");
        waitFor(() -> "Invalid username or password".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        assertFalse(CommonUtils.getPreferencesBoolean(app(), "IS_USER_LOGIN"));
    }

    @Test
    public void emptyUsernameAndShortPasswordShowTheirErrorsWithoutARequest() {
        logIn("", "secret1");
        assertEquals("Please enter your user name", error(etUser));

        logIn("someone", "");
        assertEquals("Please enter your password", error(etPassword));

        logIn("someone", "abc");
        assertEquals("Password must be at least 6 characters.", error(etPassword));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());
    }
}
