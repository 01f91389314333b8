/*
 * Checks that a refreshed push token is stored in preferences and that logging in sends it to the
 * backend. A later push from the backend must then be addressed to that token.
 */
package com.symetix.fcm;

import android.app.Application;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatServer;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.activity.LoginActivity;
import com.symetix.utility.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TokenTest extends AppTestBase {

    @Test
    public void refreshedTokenIsStoredAndSentAtLogin() {
        Application app = RuntimeEnvironment.getApplication();
        QBChatServer.reset();
        // Runs the token refresh callback directly on a created service; it must leave a non-empty
        // device_token preference.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = CommonUtils.getPreferencesString(app, "device_token");
        assertFalse(token.isEmpty());

        User me = newUser("Abel");
        // Logs in with the new user's name and "secret1", which the login must accept for the wait
        // below to end.
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_email)).setText(me.username);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        click(login.findViewById(R.id.tv_login));
        waitFor(() -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // The backend now pushes to this device.
        JsonObject req = new JsonObject();
        // A second user sends a connection request, which makes the backend push to this user. The
        // last recorded push must carry this user's id and the token stored above, which shows
        // that the login sent the token.
        req.addProperty("api_key", newUser("Bea").apiKey);
        req.addProperty("requesteeID", me.id);
        post("sendConnectionRequest", req);
        JsonObject push = backend.pushes().get(backend.pushes().size() - 1);
        assertEquals(me.id, push.get("userid").getAsString());
        assertEquals(token, push.get("deviceToken").getAsString());
    }
}
