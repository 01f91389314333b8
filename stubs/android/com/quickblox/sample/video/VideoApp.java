// Stand-in for the QuickBlox video sample's Application: sets up what the QuickBlox helpers use
// (application context, activity lifecycle) and gives the request executor. The app's
// MyApplication extends it and must call super.onCreate().
package com.quickblox.sample.video;

import android.app.Application;

import com.quickblox.core.QBSettings;
import com.quickblox.sample.core.utils.ActivityLifecycle;
import com.quickblox.sample.video.util.QBResRequestExecutor;

public class VideoApp extends Application {

    private static VideoApp instance;
    private QBResRequestExecutor requestExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        QBSettings.getInstance().init(this);
        ActivityLifecycle.init(this);
    }

    public static synchronized VideoApp getInstance() {
        return instance;
    }

    public synchronized QBResRequestExecutor getQbResRequestExecutor() {
        if (requestExecutor == null) {
            requestExecutor = new QBResRequestExecutor();
        }
        return requestExecutor;
    }
}
