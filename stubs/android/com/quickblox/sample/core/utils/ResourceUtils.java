// Stand-in for the QuickBlox sample helper: resource lookups on the application context.
package com.quickblox.sample.core.utils;

import com.quickblox.sample.video.VideoApp;

public class ResourceUtils {

    public static int getDimen(int dimenId) {
        return (int) VideoApp.getInstance().getResources().getDimension(dimenId);
    }
}
