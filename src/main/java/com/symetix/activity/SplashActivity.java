/*
 * Shows the splash layout, makes sure a push device token is stored in preferences, then after a
 * delay sends the user to the home, tutorial or login screen. onCreate calls getDeviceToken, which
 * ends by posting the shared runnable on the handler; when it fires, nextActivity picks the screen
 * from the login flag and the tutorial flag. A back press removes every pending post on the
 * handler, so no screen opens after the user leaves.
 */
package com.symetix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.localDB.DBAdapter;
import com.symetix.utility.CommonUtils;

import java.util.Locale;

/**
 * <h1>SplashActivity</h1>
 * <p>
 * This class is responsible for display the splash screen.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds for every wait on this screen. With a stored token the next screen
     * opens after 3000 ms; without one it opens after at least 6000 ms, one wait for the token and
     * one more for the splash.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private String language;
    private Locale locale;
    SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private boolean isIntroFirst = false;
    private DBAdapter dbAdapter;
    /**
     * One shared instance is posted on every path that ends the splash, so all of them lead into
     * nextActivity.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            nextActivity();
        }
    };
    private Handler handler = new Handler();

    /**
     * Each branch calls finish, so the splash is not left on the back stack. A user who is not
     * logged in sees the tutorial only once: the flag is written with commit, which stores it
     * synchronously before the tutorial starts, and later launches go straight to login.
     */
    private void nextActivity() {
        if (CommonUtils.getPreferencesBoolean(activity, "IS_USER_LOGIN")) {

            startActivity(new Intent(activity, HomeActivity.class));
            finish();

        } else {
            isIntroFirst = sharedPreferences.getBoolean("TUTORIAL", false);
            if (!isIntroFirst) {
                editor.putBoolean("TUTORIAL", true);
                editor.commit();
                startActivity(new Intent(activity, TutorialActivity.class));
                finish();
            } else {
                startActivity(new Intent(activity, LoginActivity.class));
                finish();
            }

        }


    }

    /**
     * Assigned in onCreate before getDeviceToken posts anything, so the runnable and the callbacks
     * always see it set.
     */
    private SplashActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        activity = this;
        sharedPreferences = getSharedPreferences("TUTORIAL", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        CommonUtils.printKeyHash(activity);

        getDeviceToken();

        MyApplication.checkDeviceLanguage(activity);

    }

    @Override
    protected void onResume() {
        MyApplication.checkDeviceLanguage(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Drops the pending runnables (the splash timer and the device token wait) so that
            // leaving with back does not still open the next screen when a timer fires.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String refreshedToken;

    /**
     * With a non-blank stored token it only schedules navigation. Otherwise, while online, it
     * reads the current token, waits one delay, and saves the token. A null or blank token makes
     * it call itself again, so it retries every 3000 ms until a non-blank token is stored or
     * found.
     */
    private void getDeviceToken() {

        if (CommonUtils.getPreferencesString(activity, "device_token") != null && CommonUtils.getPreferencesString(activity, "device_token").toString().trim().length() > 0) {
            handler.postDelayed(runnable, SPLASH_TIME_OUT);
        } else {
            if (CommonUtils.isOnline(activity)) {
                refreshedToken = FirebaseInstanceId.getInstance().getToken();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Checks the preference again first, since a token may have been saved
                        // during the delay; in that case it only schedules navigation.
                        if (CommonUtils.getPreferencesString(activity, "device_token") != null && !CommonUtils.getPreferencesString(activity, "device_token").toString().trim().isEmpty()) {
                            handler.postDelayed(runnable, SPLASH_TIME_OUT);
                        } else {
                            if (refreshedToken != null) {
                                CommonUtils.savePreferencesString(activity, "device_token", refreshedToken);
                                if (refreshedToken.trim().length() > 0) {
                                    handler.postDelayed(runnable, SPLASH_TIME_OUT);
                                } else {
                                    getDeviceToken();
                                }

                            } else {
                                getDeviceToken();
                            }
                        }

                    }
                }, SPLASH_TIME_OUT);
            }

        }
        Log.e("token", CommonUtils.getPreferencesString(activity, "device_token"));
    }


}
