// Stand-in for the Facebook SDK's GraphRequest: the "me" request, answered from the signed-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The answer is built here from the typed name and e-mail with no network call, unlike the
     * SDK, which asks the Graph API; first and last name come from splitting at the first space,
     * and a name with no space gives an empty last name.
     */
    public void executeAsync() {
        final JSONObject object = new JSONObject();
        // Only the asked fields ("fields" parameter, id and name by default) that the account has.
        String fields = parameters.getString("fields", "id,name");
        String name = accessToken.name;
        int space = name.indexOf(' ');
        try {
            for (String field : fields.split(",")) {
                switch (field.trim()) {
                    case "id":
                        object.put("id", accessToken.userId);
                        break;
                    case "name":
                        object.put("name", name);
                        break;
                    case "first_name":
                        object.put("first_name", space < 0 ? name : name.substring(0, space));
                        break;
                    case "last_name":
                        object.put("last_name", space < 0 ? "" : name.substring(space + 1));
                        break;
                    case "email":
                        if (accessToken.email != null && !accessToken.email.isEmpty()) {
                            object.put("email", accessToken.email);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse(object));
            }
        });
    }
}
