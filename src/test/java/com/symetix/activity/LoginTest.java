/*
 * Drives the login screen with Robolectric against the server the base class talks to. Each test
 * gets a fresh LoginActivity with English stored in preferences, fills the two fields and presses
 * login through logIn. The success case checks that the activity finishes, hands off to
 * HomeActivity and leaves the session keys and the QuickBlox user in shared preferences. The
 * failure cases check that the screen stays and that no login flag is saved, and field validation
 * is checked without any request being answered.
 */
package com.symetix.activity;

import android.widget.EditText;

import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    private LoginActivity login;
    private EditText etUser, etPassword;

    @Before
    public void openLogin() {
        // Stored before the activity starts so the screen is built with the English texts that the
        // message assertions below expect.
        CommonUtils.savePreferencesString(app(), "language_type", "en");
        login = start(LoginActivity.class);
        etUser = login.findViewById(R.id.et_email);
        etPassword = login.findViewById(R.id.et_password);
    }

    /**
     * Reuses the one activity from openLogin, so repeated calls in a test act on the same screen
     * and see its earlier error state.
     */
    private void logIn(String user, String password) {
        etUser.setText(user);
        etPassword.setText(password);
        click(login.findViewById(R.id.tv_login));
    }

    @Test
    public void signedUpUserOpensHomeWithTheSessionSaved() {
        String name = unique("lena");
        User signup = signUp(name, "first_name", "Ana", "last_name", "Ruiz");
        String qbId = String.valueOf(signup.qbId);

        // secret1 is the password these tests log in with after signUp; a successful login
        // finishes the activity, which is what the wait watches for.
        logIn(name, "secret1");
        waitFor(() -> login.isFinishing());

        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(CommonUtils.getPreferencesBoolean(app(), "IS_USER_LOGIN"));
        assertEquals(signup.id, CommonUtils.getPreferencesString(app(), "user_id"));
        assertEquals(qbId, CommonUtils.getPreferencesString(app(), "qb_id"));
        assertFalse(CommonUtils.getPreferencesString(app(), "api_key").isEmpty());
        // the chat and call code read the QuickBlox user from here
        QBUser qb = SharedPrefsHelper.getInstance().getQbUser();
        // qb_id is kept as a string in preferences but the QBUser holds an Integer, hence the
        // conversion; the full name joins first and last name with a space, so Ana and Ruiz give
        // Ana Ruiz.
        assertEquals(Integer.valueOf(qbId), qb.getId());
        assertEquals(name, qb.getLogin());
        assertEquals("Ana Ruiz", qb.getFullName());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        String name = unique("mia");
        signUp(name);
        // The server's rejection arrives as a toast, so the test polls the latest toast text;
        // String.valueOf turns a missing toast into the text null instead of throwing.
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
        // No toast shows that no request was answered: all three attempts stopped at local checks,
        // and abc's 3 characters are under the 6-character minimum.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());
    }
}
