// Stand-in for the Facebook SDK's LoginManager: logging in delivers the stand-in account's token to
// the registered callback on the main looper; logOut forgets it.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        this.callback = callback;
    }

    /**
     * Fragment and permissions are ignored and no login screen opens.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                currentToken = new AccessToken(FacebookSdk.account().optString("token"));
                if (callback != null) {
                    callback.onSuccess(new LoginResult(currentToken));
                }
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }

    public boolean isLoggedIn(AccessToken token) {
        return currentToken != null && token != null && currentToken.getToken().equals(token.getToken());
    }
}
