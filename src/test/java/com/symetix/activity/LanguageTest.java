/*
 * Checks how the saved language_type value, en or co, selects the texts on LoginActivity. Each
 * test reaches the login screen through the intent the previous screen started. It then compares
 * the sign-up link and login button with fixed English and Spanish strings.
 */
package com.symetix.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.utility.CommonUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tutorial's Continue, the language choice and the login screen's language switch. */
public class LanguageTest extends AppTestBase {

    /**
     * These must match the string resources exactly, so changing a resource means updating these
     * values as well.
     */
    private static final String SIGN_UP_EN = "Don't have an account? Sign up";
    private static final String SIGN_UP_CO = "¿No tienes cuenta? Regístrate";

    /** Opens the LoginActivity that the screen started and returns its sign-up link text. */
    private static LoginActivity openLogin(Intent next) {
        // Fails first if the started intent targets another screen, then starts the login screen
        // from that same intent.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return start(LoginActivity.class, next);
    }

    private static String signUpText(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.tv_signup)).getText().toString();
    }

    @Test
    public void tutorialContinueOpensLogin() {
        TutorialActivity tutorial = start(TutorialActivity.class);
        click(tutorial.findViewById(R.id.tvContinue));
        assertEquals(LoginActivity.class.getName(), nextStarted(tutorial).getComponent().getClassName());
        // Continue both opens login and finishes the tutorial.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void languageChoiceSavesItsCodeAndOpensLoginInThatLanguage() {
        LanguageActivity language = start(LanguageActivity.class);
        // tvSpanish saves co, the same code the login checkbox uses for Spanish, so the login
        // screen opens with the box already checked.
        click(language.findViewById(R.id.tvSpanish));
        assertEquals("co", CommonUtils.getPreferencesString(app(), "language_type"));
        LoginActivity login = openLogin(nextStarted(language));
        assertEquals(SIGN_UP_CO, signUpText(login));
        assertTrue(((CheckBox) login.findViewById(R.id.cbLanguage)).isChecked());

        language = start(LanguageActivity.class);
        click(language.findViewById(R.id.tvEnglish));
        assertEquals("en", CommonUtils.getPreferencesString(app(), "language_type"));
        login = openLogin(nextStarted(language));
        assertEquals(SIGN_UP_EN, signUpText(login));
        assertFalse(((CheckBox) login.findViewById(R.id.cbLanguage)).isChecked());
    }

    @Test
    public void loginCheckboxSwitchesTheLanguageBothWays() {
        // English is saved before the start, so the first login screen is known to come up in
        // English.
        CommonUtils.savePreferencesString(app(), "language_type", "en");
        LoginActivity login = start(LoginActivity.class);
        assertEquals(SIGN_UP_EN, signUpText(login));
        assertEquals("Log in", text(login, R.id.tv_login));

        // Ticking the box saves the other language and finishes this screen; the test follows the
        // newly started login screen each time instead of reusing the finished one.
        click(login.findViewById(R.id.cbLanguage));
        assertTrue(login.isFinishing());
        assertEquals("co", CommonUtils.getPreferencesString(app(), "language_type"));
        LoginActivity spanish = openLogin(nextStarted(login));
        assertEquals(SIGN_UP_CO, signUpText(spanish));
        assertEquals("Iniciar sesión", text(spanish, R.id.tv_login));

        // Unticking on the Spanish screen saves en, so the switch works in both directions.
        click(spanish.findViewById(R.id.cbLanguage));
        assertEquals("en", CommonUtils.getPreferencesString(app(), "language_type"));
        LoginActivity english = openLogin(nextStarted(spanish));
        assertEquals(SIGN_UP_EN, signUpText(english));
        assertEquals("Log in", text(english, R.id.tv_login));
    }
}
