/*
 * Starts the splash screen, runs its main-looper delays for 7 seconds and reads which activity it
 * opened. The tutorial opens on the very first launch, login on the next, and home once the login
 * flag is saved. Nothing opens if back is pressed while the device token is still being fetched.
 */
package com.symetix.activity;

import android.content.Intent;
import android.os.Looper;

import com.symetix.AppTestBase;
import com.symetix.utility.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    private String splashOpens() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // idleFor runs tasks posted with delays up to 7 seconds, which covers the splash wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        // Throws NullPointerException when the splash started nothing.
        return next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsTutorialThenLogin() {
        assertEquals(TutorialActivity.class.getName(), splashOpens());
        // The second launch in the same test sees what the first one saved, so it skips the
        // tutorial.
        assertEquals(LoginActivity.class.getName(), splashOpens());
    }

    @Test
    public void backWhileTheDeviceTokenIsFetchedOpensNothing() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        c.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void loggedInUserGoesHome() {
        // Set before the splash starts, so its check reads true.
        CommonUtils.savePreferencesBoolean(RuntimeEnvironment.getApplication(), "IS_USER_LOGIN", true);
        assertEquals(HomeActivity.class.getName(), splashOpens());
    }
}
