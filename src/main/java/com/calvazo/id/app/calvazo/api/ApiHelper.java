/*
 * Builds the form parameters for an API request and turns a registration request into JSON.
 * buildParams always sets the action and the key. When the payload is non-empty, it adds the
 * stored session id to the payload, passes the payload's JSON text through ResponseDecoder.encode
 * and sends the result as "data". userToJson produces the kind of JSONObject that buildParams
 * takes as its payload.
 */
package com.calvazo.id.app.calvazo.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.calvazo.id.app.calvazo.util.ResponseDecoder;
import com.calvazo.id.app.calvazo.util.SessionManager;

public class ApiHelper {
    public static Map<String, String> buildParams(Context context, String action, JSONObject data) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("api_key", "YOUR_API_KEY");
        // An empty payload gets no session id and no "data" entry at all; a null payload throws
        // here, outside the try.
        if (data.length() != 0) {
            try {

                SessionManager session = new SessionManager(context);
                String sid = session.getSid();
                // This writes into the caller's object, so the sid stays in it after the call
                // returns.
                data.put("sid", sid);
                ResponseDecoder decoder = new ResponseDecoder();
                String value = decoder.encode(data.toString());
                params.put("data", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // the request body holds the session id and credentials, so only the action is logged
        Log.i("BREAK", action);

        return params;
    }

    public static JSONObject userToJson(RegisterRequest request) {
        JSONObject object = new JSONObject();
        try {
            object.put("facebookid", request.getFacebookId());
            object.put("photourl", request.getPhotoUrl());
            object.put("username", request.getUsername());
            object.put("gender", request.getGender());
            object.put("birthday", request.getBirthday());
            object.put("deviceid", request.getDeviceId());
            object.put("email", request.getEmail());
            object.put("fullname", request.getFullName());
            object.put("password", request.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
