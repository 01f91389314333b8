/*
 * Covers the two password flows. Forgot password is reached from the login screen and checks the
 * email locally before asking the server. On success the server records a mail with a new
 * password, and the app returns to LoginActivity with a toast. Change password runs in
 * ResetPasswordActivity after session() has opened the account; change fills its three fields and
 * presses update, so a test can step through the local checks in order before one request goes
 * out. Login outcomes are compared by responseCode: 200 for success and, as asserted here, 201 for
 * a rejected password.
 */
package com.symetix.activity;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.utility.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password and change password. */
public class PasswordTest extends AppTestBase {

    @Before
    public void english() {
        // English is stored before each test so the expected error and toast texts match.
        CommonUtils.savePreferencesString(app(), "language_type", "en");
    }

    private static String toast() {
        // String.valueOf gives the text null when no toast has been shown, so comparisons need no
        // null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String code(JsonObject res) {
        return res.get("responseCode").getAsString();
    }

    @Test
    public void knownEmailGetsTheServerMessageAndGoesBackToLogin() {
        String name = unique("pia");
        signUp(name);
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.tv_forgot_password));
        Intent next = nextStarted(login);
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());

        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, next);
        ((EditText) forgot.findViewById(R.id.et_email)).setText(name + "@example.com");
        click(forgot.findViewById(R.id.tvSend));
        // Sending is asynchronous: wait until an activity start has been recorded before reading
        // it.
        waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(forgot).getComponent().getClassName());
        assertEquals("A new password has been sent to your email", toast());

        // The last recorded mail is the one this test caused; its password field holds the new
        // password, which a successful login then proves.
        JsonObject mail = backend.mails().get(backend.mails().size() - 1);
        assertEquals(name + "@example.com", mail.get("to").getAsString());
        assertEquals("200", code(login(name, mail.get("password").getAsString())));
    }

    @Test
    public void forgotPasswordChecksTheEmail() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        EditText etEmail = forgot.findViewById(R.id.et_email);
        click(forgot.findViewById(R.id.tvSend));
        assertEquals("Please enter your email", error(etEmail));
        // nobody@ has no domain part, so it passes the empty check and fails the format check.
        etEmail.setText("nobody@");
        click(forgot.findViewById(R.id.tvSend));
        assertEquals("Please enter a valid email", error(etEmail));

        // A unique address is well formed but belongs to no account, so the server answers and the
        // screen stays.
        etEmail.setText(unique("nobody") + "@example.com");
        click(forgot.findViewById(R.id.tvSend));
        waitFor(() -> "Email not registered".equals(toast()));
        assertNull(nextStarted(forgot));
    }

    /**
     * Shared with change(); each test that uses it assigns it before the first call.
     */
    private ResetPasswordActivity reset;

    private void change(String old, String fresh, String confirm) {
        ((EditText) reset.findViewById(R.id.etOldPassword)).setText(old);
        ((EditText) reset.findViewById(R.id.etResetPassword)).setText(fresh);
        ((EditText) reset.findViewById(R.id.etConfirmPassword)).setText(confirm);
        click(reset.findViewById(R.id.tv_update));
    }

    @Test
    public void afterAChangeOnlyTheNewPasswordLogsIn() {
        String name = unique("ona");
        signUp(name);
        session(name, "secret1");
        reset = start(ResetPasswordActivity.class);
        change("secret1", "better22", "better22");
        waitFor(() -> reset.isFinishing());
        assertEquals("Password changed successfully", toast());
        // The old password no longer logs in, answered with 201, while the new one gets 200.
        assertEquals("201", code(login(name, "secret1")));
        assertEquals("200", code(login(name, "better22")));
    }

    @Test
    public void changePasswordChecksEachFieldAndTheOldPassword() {
        String name = unique("ines");
        signUp(name);
        session(name, "secret1");
        reset = start(ResetPasswordActivity.class);
        EditText old = reset.findViewById(R.id.etOldPassword);
        EditText fresh = reset.findViewById(R.id.etResetPassword);
        EditText confirm = reset.findViewById(R.id.etConfirmPassword);

        // The checks run field by field, old, then new, then confirm, so each call fills every
        // earlier field validly to reach the next check; none of them raise a toast.
        change("", "better22", "better22");
        assertEquals("Please enter your old password", error(old));
        change("abc", "better22", "better22");
        assertEquals("Password must be at least 6 characters", error(old));
        change("secret1", "", "");
        assertEquals("Please enter a new password", error(fresh));
        change("secret1", "bet", "");
        assertEquals("Password must be at least 6 characters", error(fresh));
        change("secret1", "better22", "");
        assertEquals("Please confirm the new password", error(confirm));
        change("secret1", "better22", "better23");
        assertEquals("Passwords do not match", error(confirm));
        assertNull(ShadowToast.getLatestToast());

        // Only a request that passes every local check reaches the server; a wrong old password
        // leaves the screen open and the stored password unchanged.
        change("wrong11", "better22", "better22");
        waitFor(() -> "Old password is incorrect".equals(toast()));
        assertFalse(reset.isFinishing());
        assertEquals("200", code(login(name, "secret1")));
    }
}
