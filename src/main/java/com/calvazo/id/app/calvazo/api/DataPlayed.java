/*
 * Mutable Gson model of one playback record holding activityId, videoId, duration, nShares,
 * resolution, lastSecond and uid. Each JSON key is the same as its field name. Every value is held
 * as a String, numeric-looking ones included, so callers convert before doing arithmetic. A caller
 * fills it through the setters, and toString prints all seven fields.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataPlayed {
    @SerializedName("activityId")
    @Expose
    private String activityId;

    @SerializedName("videoId")
    @Expose
    private String videoId;

    @SerializedName("duration")
    @Expose
    private String duration;

    /**
     * The JSON key is "nShares" with a lower-case n, while the accessors are getNShares and
     * setNShares; the annotation fixes the key whatever the accessor names are.
     */
    @SerializedName("nShares")
    @Expose
    private String nShares;

    @SerializedName("resolution")
    @Expose
    private String resolution;

    @SerializedName("lastSecond")
    @Expose
    private String lastSecond;

    @SerializedName("uid")
    @Expose
    private String uid;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getNShares() {
        return nShares;
    }

    public void setNShares(String nShares) {
        this.nShares = nShares;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getLastSecond() {
        return lastSecond;
    }

    public void setLastSecond(String lastSecond) {
        this.lastSecond = lastSecond;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "DataPlayed{" +
                "activityId='" + activityId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", duration='" + duration + '\'' +
                ", nShares='" + nShares + '\'' +
                ", resolution='" + resolution + '\'' +
                ", lastSecond='" + lastSecond + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
