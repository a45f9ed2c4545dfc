// Stand-in for Play services' GoogleSignInApi: the sign-in intent of a connected client carries
// the stand-in Google account of stubs/stand-in-accounts.json, with the ID token and email only
// when the client's options asked for them; the result is read back from the intent the sign-in
// activity answers with, and fails without one.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (client.isConnected()) {
            GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions();
            JSONObject account = FacebookSdk.readAccounts().optJSONObject("google");
            intent.putExtra("id", account.optString("id"));
            if (options.requestEmail) {
                intent.putExtra("email", account.optString("email"));
            }
            if (options.serverClientId != null) {
                intent.putExtra("idToken", account.optString("idToken"));
            }
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("idToken")));
    }
}
