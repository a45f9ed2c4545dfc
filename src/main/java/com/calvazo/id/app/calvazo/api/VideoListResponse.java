/*
 * Gson model of a paged video list: a next_id string plus a list of categories, each with a name,
 * a landscape poster URL and its own list of videos. Video uses the same "v_" keys as
 * AppConfig.ContentItem, without "v_prioritize_youtube" and without the category keys, because
 * here the enclosing VideoCategory carries the category.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoListResponse {

    @SerializedName("next_id")
    @Expose
    private String nextId;
    @SerializedName("data")
    @Expose
    private List<VideoCategory> data = null;

    public String getNextId() {
        return nextId;
    }

    public List<VideoCategory> getData() {
        return data;
    }

    public static class VideoCategory {

        @SerializedName("f_url_poster_landscape")
        @Expose
        private String posterLandscapeUrl;
        @SerializedName("t_name")
        @Expose
        private String name;
        @SerializedName("data_vid")
        @Expose
        private List<Video> videos = null;

        public String getPosterLandscapeUrl() {
            return posterLandscapeUrl;
        }

        public String getName() {
            return name;
        }

        public List<Video> getVideos() {
            return videos;
        }
    }

    public static class Video{

        @SerializedName("v_id")
        @Expose
        private String id;
        @SerializedName("v_franchise_id")
        @Expose
        private String franchiseId;
        @SerializedName("v_title")
        @Expose
        private String title;
        @SerializedName("v_url_youtube_id")
        @Expose
        private String youtubeId;
        @SerializedName("v_url_cdn")
        @Expose
        private String cdnUrl;
        @SerializedName("v_url_poster")
        @Expose
        private String posterUrl;
        @SerializedName("v_url_poster_landscape")
        @Expose
        private String posterLandscapeUrl;

        public String getId() {
            return id;
        }

        public String getFranchiseId() {
            return franchiseId;
        }

        public String getTitle() {
            return title;
        }

        public String getYoutubeId() {
            return youtubeId;
        }

        public String getCdnUrl() {
            return cdnUrl;
        }

        public String getPosterUrl() {
            return posterUrl;
        }

        public String getPosterLandscapeUrl() {
            return posterLandscapeUrl;
        }
    }

}
