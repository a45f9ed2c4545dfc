// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers, on the main looper, the
// stand-in account's requested fields while its token is the one logged in, else an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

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
     * Returns nothing, where the SDK returns the GraphRequestAsyncTask it starts; no request
     * leaves the device.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!LoginManager.getInstance().isLoggedIn(accessToken)) {
                    FacebookException error = new FacebookException("Invalid access token");
                    callback.onCompleted(null, new GraphResponse(null, error));
                    return;
                }
                JSONObject me = FacebookSdk.account().optJSONObject("me");
                JSONObject result = new JSONObject();
                try {
                    String fields = parameters.getString("fields", "id,name");
                    for (String field : fields.split(",")) {
                        // Field modifiers are dropped, so "picture.type(large)" gives the stored
                        // "picture" value as is; the Graph API applies them.
                        String key = field.replaceAll("\\..*", "").trim();
                        if (me.has(key)) {
                            result.put(key, me.get(key));
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.toString());
                }
                callback.onCompleted(result, new GraphResponse(result, null));
            }
        });
    }
}
