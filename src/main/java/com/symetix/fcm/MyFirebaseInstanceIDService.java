/*
 * Saves each refreshed Firebase instance token to preferences and broadcasts it to in-app
 * receivers as a "Token" intent.
 */
package com.symetix.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.symetix.utility.CommonUtils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        // Only a non-null, non-empty token overwrites "device_token", so a refresh that returns
        // null keeps the earlier stored value.
        if (deviceToken != null && !deviceToken.equalsIgnoreCase("")) {
            CommonUtils.savePreferencesString(this, "device_token", deviceToken);
        }
        // The broadcast is sent even when the token is null, so the "refreshedToken" extra can be
        // null.
        sendRegistrationToServer(deviceToken);
        Log.e("deviceToken: ", deviceToken != null ? "refreshed" : "null");
    }

    private void sendRegistrationToServer(String token) {
        // Broadcasts the refreshed token to in-app listeners.
        sendBroadcast(new Intent("Token").putExtra("refreshedToken", token));
    }
}
