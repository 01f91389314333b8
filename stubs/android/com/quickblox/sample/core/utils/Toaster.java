// Stand-in for the QuickBlox sample helper: toasts on the application context.
package com.quickblox.sample.core.utils;

import android.widget.Toast;

import com.quickblox.sample.video.VideoApp;

public class Toaster {

    public static void shortToast(String text) {
        Toast.makeText(VideoApp.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(String text) {
        Toast.makeText(VideoApp.getInstance(), text, Toast.LENGTH_LONG).show();
    }
}
