// Stand-in for the Facebook SDK's LoginManager: sign-in through the stand-in screen com.facebook.FacebookActivity.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Every result other than RESULT_OK becomes onCancel here, so onError is never
                // called, unlike the SDK, which reports sign-in failures through onError.
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new LoginResult(new AccessToken(
                            data.getStringExtra(FacebookActivity.EXTRA_NAME),
                            data.getStringExtra(FacebookActivity.EXTRA_EMAIL))));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
