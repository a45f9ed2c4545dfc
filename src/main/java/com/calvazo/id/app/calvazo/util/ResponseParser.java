/*
 * Converts between JSON strings and the app's API model classes with Gson. Each method builds a
 * new Gson and a TypeToken for its target type, so list types keep their element type despite
 * erasure. SessionManager uses the serialising methods to cache models as strings, the parse
 * methods turn such strings back into models, and parseSearchTitles further reduces a parsed list
 * to its names.
 */
package com.calvazo.id.app.calvazo.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvazo.id.app.calvazo.api.AppConfig;
import com.calvazo.id.app.calvazo.api.CommentPageResponse;
import com.calvazo.id.app.calvazo.api.DataPlayed;
import com.calvazo.id.app.calvazo.api.InitialDataResponse;
import com.calvazo.id.app.calvazo.api.PointsInfo;
import com.calvazo.id.app.calvazo.api.PointsSummary;
import com.calvazo.id.app.calvazo.api.UserName;
import com.calvazo.id.app.calvazo.api.UserPoints;
import com.calvazo.id.app.calvazo.api.UserProfile;
import com.calvazo.id.app.calvazo.api.VideoListResponse;
import com.calvazo.id.app.calvazo.api.VideoPageResponse;
import com.calvazo.id.app.calvazo.api.VideoResponse;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson conversions between JSON strings and API models. fromJson returns null for null or empty
 * input instead of throwing.
 */
public class ResponseParser {

    public static String toJson(DataPlayed dataPlayed) {
        // SessionManager.setLastPlayedData caches this output, and parsePlayedVideo reads it back.
        Type type = new TypeToken<DataPlayed>() {
        }.getType();
        return new Gson().toJson(dataPlayed, type);
    }

    public static String toJsonProfile(UserProfile profile) {
        Type type = new TypeToken<UserProfile>() {
        }.getType();
        return new Gson().toJson(profile, type);
    }

    /**
     * Writes a list in the shape parseInitialDataList reads back, so the two can round-trip
     * through SessionManager's initial-data entry.
     */
    public static String toJsonList(List<InitialDataResponse> list) {
        Type type = new TypeToken<List<InitialDataResponse>>() {
        }.getType();
        return new Gson().toJson(list, type);
    }

    public static List<InitialDataResponse> parseInitialDataList(String json) {
        // The anonymous TypeToken subclass keeps the InitialDataResponse element type; with a raw
        // List class, Gson would build the elements as generic maps.
        Type type = new TypeToken<List<InitialDataResponse>>() {
        }.getType();
        // Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
        return new Gson().fromJson(json, type);
    }

    public static VideoPageResponse parseVideoPage(String json) {
        Type type = new TypeToken<VideoPageResponse>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * AppUtils.getLoginUserId calls this only with a non-empty cached login string.
     */
    public static UserProfile parseUserProfile(String json) {
        Type type = new TypeToken<UserProfile>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static AppConfig parseAppConfig(String json) {
        Type type = new TypeToken<AppConfig>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static CommentPageResponse parseCommentPage(String json) {
        Type type = new TypeToken<CommentPageResponse>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static VideoListResponse parseVideoList(String json) {
        Type type = new TypeToken<VideoListResponse>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static PointsSummary parsePointsSummary(String json) {
        Type type = new TypeToken<PointsSummary>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static PointsInfo parsePointsInfo(String json) {
        Type type = new TypeToken<PointsInfo>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static UserPoints parseUserPoints(String json) {
        Type type = new TypeToken<UserPoints>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * AppUtils.getHeaderActivityId uses this on the cached header-detail video string.
     */
    public static VideoResponse parseVideoResponse(String json) {
        Type type = new TypeToken<VideoResponse>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    public static DataPlayed parsePlayedVideo(String json) {
        Type type = new TypeToken<DataPlayed>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Expects a JSON array of objects read as UserName and returns their names in the same order,
     * logging each at info level under the tag SEARCH. The input must be such an array, because
     * the list's size is read directly.
     */
    public static String[] parseSearchTitles(String json) {
        Type type = new TypeToken<List<UserName>>() {
        }.getType();
        List<UserName> titles = new Gson().fromJson(json, type);
        String[] searchTitles = new String[titles.size()];

        for (int i = 0; i < titles.size(); i++) {
            searchTitles[i] = titles.get(i).getName();
            Log.i("SEARCH",searchTitles[i]);
        }

        return searchTitles;
    }
}
