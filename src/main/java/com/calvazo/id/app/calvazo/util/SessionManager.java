/*
 * Persists session values as strings in one private SharedPreferences file and reads them back.
 * Each instance opens the file and keeps one Editor. Every setter puts a value and calls apply(),
 * which updates the in-memory preferences at once and writes to disk in the background, so a later
 * read sees the new value. String getters default to an empty string, which AppUtils treats as
 * nothing cached; getInitialData instead returns null when absent and otherwise parses the stored
 * JSON list through ResponseParser.
 */
package com.calvazo.id.app.calvazo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvazo.id.app.calvazo.api.DataPlayed;
import com.calvazo.id.app.calvazo.api.InitialDataResponse;

import java.util.List;

public class SessionManager {

    /**
     * The file name and all keys are prefixed with the class's simple name, so renaming the class
     * would leave earlier stored values under the old names.
     */
    private static final String nameKey = SessionManager.class.getSimpleName() + ".name";
    private static final String initialDataKey = SessionManager.class.getSimpleName() + ".initialdata";
    private static final String sidKey = SessionManager.class.getSimpleName() + ".sid";
    private static final String defaultWebUrlKey = SessionManager.class.getSimpleName() + ".defaultweburl";
    private static final String defaultShareMsgKey = SessionManager.class.getSimpleName() + ".defaultsharemsg";
    private static final String fbIdKey = SessionManager.class.getSimpleName() + ".fb.id";
    private static final String ipKey = SessionManager.class.getSimpleName() + ".ip";
    private static final String headerDetailVideoKey = SessionManager.class.getSimpleName() + ".header.detail.video";
    private static final String loginKey = SessionManager.class.getSimpleName() + ".login";
    private static final String lastSecondKey = SessionManager.class.getSimpleName() + ".last.second";
    private static final String durationKey = SessionManager.class.getSimpleName() + ".duration";
    private static final String nsharesKey = SessionManager.class.getSimpleName() + ".nshares";
    private static final String resolutionKey = SessionManager.class.getSimpleName() + ".resolution";
    private static final String pwdKey = SessionManager.class.getSimpleName() + ".pwd";
    private static final String loginFbKey = SessionManager.class.getSimpleName() + ".login.fb";
    private static final String lastPlayedDataKey = SessionManager.class.getSimpleName() + ".last.played.data";


    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SessionManager(Context context) {
        // nameKey serves as the preferences file name, not as a key inside the file.
        prefs = context.getSharedPreferences(nameKey, Context.MODE_PRIVATE);
        // One editor is reused by every setter; because each setter applies right after its put,
        // no edit is left pending between calls.
        editor = prefs.edit();
    }

    public List<InitialDataResponse> getInitialData() {
        // A null default tells a never-stored list apart from stored JSON.
        String json = prefs.getString(initialDataKey, null);
        if (json != null) {
            return ResponseParser.parseInitialDataList(json);
        }
        return null;
    }

    public void setLastPlayedData(DataPlayed model) {
        // Stored as JSON via ResponseParser.toJson; getLastPlayedData returns that raw string, and
        // ResponseParser.parsePlayedVideo can turn it back into a model.
        editor.putString(lastPlayedDataKey, ResponseParser.toJson(model)).apply();
    }

    public void setInitialData(String json) {
        // Stored unchecked; getInitialData parses it as a JSON list of InitialDataResponse, so
        // malformed input fails only when it is read.
        editor.putString(initialDataKey, json).apply();
    }

    public String getSid() {
        return prefs.getString(sidKey, "");
    }

    public void setSid(String sid) {
        editor.putString(sidKey, sid).apply();
    }

    public String getDefaultWebUrl(){
        return prefs.getString(defaultWebUrlKey,"");
    }

    public void setDefaultWebUrl(String url){
        editor.putString(defaultWebUrlKey,url).apply();
    }

    public String getDefaultShareMsg() {
        return prefs.getString(defaultShareMsgKey, "");
    }

    public void setDefaultShareMsg(String msg) {
        editor.putString(defaultShareMsgKey, msg).apply();
    }

    public String getFbId(){
        return prefs.getString(fbIdKey,"");
    }

    public void setFbId(String fbId) {
        editor.putString(fbIdKey,fbId).apply();
    }
    
    /**
     * AppUtils.getHeaderActivityId parses a non-empty value here as VideoResponse JSON.
     */
    public String getHeaderDetailVideo(){
        return prefs.getString(headerDetailVideoKey,"");
    }

    public void setHeaderDetailVideo(String value) {
        editor.putString(headerDetailVideoKey,value).apply();
    }

    public String getPwd(){
        return prefs.getString(pwdKey,"");
    }

    public void setPwd(String value) {
        editor.putString(pwdKey,value).apply();
    }

    /**
     * Holds the UserProfile JSON read by AppUtils.getLoginUserId; an empty value means no login is
     * cached.
     */
    public String getLogin(){
        return prefs.getString(loginKey,"");
    }

    public void setLogin(String value) {
        editor.putString(loginKey,value).apply();
    }

    public String getLoginFb(){
        return prefs.getString(loginFbKey,"");
    }

    public void setLoginFb(String value) {
        editor.putString(loginFbKey,value).apply();
    }

    public String getLastPlayedData(){
        return prefs.getString(lastPlayedDataKey,"");
    }
}
