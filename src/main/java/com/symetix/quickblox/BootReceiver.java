/*
 * Starts QuickBloxStickyService on any broadcast this receiver gets, unless ActivityManager
 * already lists it as running, so repeated broadcasts do not trigger another start.
 */
package com.symetix.quickblox;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isMyServiceRunning(QuickBloxStickyService.class,context)) {
                Intent startServiceIntent = new Intent(context, QuickBloxStickyService.class);
        		context.startService(startServiceIntent);
        }
    }

    /**
     * Scans running services, asking for up to Integer.MAX_VALUE entries so none are cut off, and
     * matches by full class name; returns false when none match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
