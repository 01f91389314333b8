package com.symetix;

import android.content.Context;

import com.quickblox.sample.video.VideoApp;
import com.symetix.utility.CommonUtils;

/**
 * The application class. It extends the QuickBlox sample's VideoApp so the sample helpers reach it.
 */
public class MyApplication extends VideoApp {

    @Override
    public void onCreate() {
        super.onCreate();
        checkDeviceLanguage(this);
    }

    /** Applies the saved language ("en" or "co") to the context's resources. */
    public static void checkDeviceLanguage(Context context) {
        String language = CommonUtils.getPreferencesString(context, "language_type");
        if (language.equalsIgnoreCase("en")) {
            CommonUtils.setAppLanguage(context, 0);
        } else if (language.equalsIgnoreCase("co")) {
            CommonUtils.setAppLanguage(context, 1);
        }
    }
}
