// Stand-in for the Facebook SDK (not served by any registry here). Its one account is described in
// stubs/stand-in-accounts.json; "{server}" in it stands for the backend address setting.
package com.facebook;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FacebookSdk {

    private static JSONObject account;

    /**
     * The context is ignored, so account() can pass null; the SDK's sdkInitialize rejects a null
     * context.
     */
    public static synchronized void sdkInitialize(Context context) {
        if (account == null) {
            account = readAccounts().optJSONObject("facebook");
        }
    }

    public static synchronized JSONObject account() {
        sdkInitialize(null);
        return account;
    }

    /**
     * The stand-in accounts of the Facebook and Google sign-in stand-ins.
     */
    public static JSONObject readAccounts() {
        try (InputStream in = FacebookSdk.class.getResourceAsStream("/stand-in-accounts.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String server = System.getProperty("calvazo.api.url", "http://api.service.example/");
            return new JSONObject(out.toString("UTF-8").replace("{server}", server));
        } catch (Exception e) {
            throw new FacebookException(e.toString());
        }
    }
}
