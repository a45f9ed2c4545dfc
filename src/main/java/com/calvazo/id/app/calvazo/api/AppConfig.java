/*
 * Gson model of the configuration response: a session id, a default URL, a share message, the
 * latest version string and a grid of content. The grid is a list of rows, each row a list of
 * ContentItem, and each item carries one video's ids, title, YouTube id, CDN URL and posters
 * together with the category it is shown under. Values are only read through getters; nothing in
 * this class sets them.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfig {

    @SerializedName("sessionid")
    @Expose
    private Integer sessionId;

    @SerializedName("cl_default_url")
    @Expose
    private String defaultUrl;

    @SerializedName("cl_share_message")
    @Expose
    private String shareMessage;

    @SerializedName("cl_latest_version")
    @Expose
    private String latestVersion;

    @SerializedName("content")
    @Expose
    private List<List<ContentItem>> content = null;

    public Integer getSessionId() {
        return sessionId;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public List<List<ContentItem>> getContent() {
        return content;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * One video entry: the "v_" keys describe the video, while "t_name", "t_id" and
     * "f_url_poster_landscape" fill the category fields that go with it.
     */
    public static class ContentItem {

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

        @SerializedName("v_prioritize_youtube")
        @Expose
        private String prioritizeYoutube;

        @SerializedName("v_url_poster")
        @Expose
        private String posterUrl;

        @SerializedName("v_url_poster_landscape")
        @Expose
        private String posterLandscapeUrl;

        @SerializedName("t_name")
        @Expose
        private String categoryName;

        @SerializedName("t_id")
        @Expose
        private String categoryId;

        @SerializedName("f_url_poster_landscape")
        @Expose
        private String categoryPosterLandscapeUrl;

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

        public String getPrioritizeYoutube() {
            return prioritizeYoutube;
        }

        public String getPosterUrl() {
            return posterUrl;
        }

        public String getPosterLandscapeUrl() {
            return posterLandscapeUrl;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCategoryPosterLandscapeUrl() {
            return categoryPosterLandscapeUrl;
        }

        @Override
        public String toString() {
            return "Content{" +
                    "vId='" + id + '\'' +
                    ", vFranchiseId='" + franchiseId + '\'' +
                    ", vTitle='" + title + '\'' +
                    ", vUrlYoutubeId='" + youtubeId + '\'' +
                    ", vUrlCdn='" + cdnUrl + '\'' +
                    ", vPrioritizeYoutube='" + prioritizeYoutube + '\'' +
                    ", vUrlPoster='" + posterUrl + '\'' +
                    ", vUrlPosterLandscape='" + posterLandscapeUrl + '\'' +
                    ", tName='" + categoryName + '\'' +
                    ", tId='" + categoryId + '\'' +
                    ", tUrlPosterLandscape='" + categoryPosterLandscapeUrl + '\'' +
                    '}';
        }
    }
}
