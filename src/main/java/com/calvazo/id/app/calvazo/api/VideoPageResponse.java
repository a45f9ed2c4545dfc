/*
 * Gson maps one page of featured videos: a nextPage flag and a list found under the key "0". Each
 * FeaturedVideo combines poster, landscape poster, synopsis, name and company, up to five genre
 * names, and a YouTube id or CDN address. Fields have getters only, and any key missing from an
 * entry leaves its field null.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VideoPageResponse {
    /**
     * Boxed Boolean, null when the key is absent, so unboxing it directly in a condition throws.
     */
    @SerializedName("nextPage")
    @Expose
    private Boolean nextPage;
    /**
     * Read from the key "0" next to nextPage rather than from a named array.
     */
    @SerializedName("0")
    @Expose
    private List<FeaturedVideo> items = null;

    public List<FeaturedVideo> getItems() {
        return items;
    }

    public Boolean getNextPage() {
        return nextPage;
    }

    public static class FeaturedVideo {
        /**
         * Mixes key prefixes: v_ for the video id and sources, f_ for poster and descriptive
         * details, and g_ for genres, all flattened into one object.
         */
        @SerializedName("v_id")
        @Expose
        private String videoId;
        @SerializedName("f_url_poster")
        @Expose
        private String posterUrl;
        @SerializedName("f_url_poster_landscape")
        @Expose
        private String posterLandscapeUrl;
        @SerializedName("f_synopsis")
        @Expose
        private String synopsis;
        @SerializedName("f_name")
        @Expose
        private String name;
        @SerializedName("f_company")
        @Expose
        private String company;
        /**
         * Genres come as five separate keys, g_name1 to g_name5, rather than a list, so an entry
         * that sends only g_name1 and g_name2 leaves genre3 to genre5 null.
         */
        @SerializedName("g_name1")
        @Expose
        private String genre1;
        @SerializedName("g_name2")
        @Expose
        private String genre2;
        @SerializedName("g_name3")
        @Expose
        private String genre3;
        @SerializedName("g_name4")
        @Expose
        private String genre4;
        @SerializedName("g_name5")
        @Expose
        private String genre5;
        @SerializedName("v_url_youtube_id")
        @Expose
        private String youtubeId;
        @SerializedName("v_url_cdn")
        @Expose
        private String cdnUrl;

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

        public String getSynopsis() {
            return synopsis;
        }

        public String getName() {
            return name;
        }

        public String getCompany() {
            return company;
        }

        public String getGenre1() {
            return genre1;
        }

        public String getGenre2() {
            return genre2;
        }

        public String getGenre3() {
            return genre3;
        }

        public String getGenre4() {
            return genre4;
        }

        public String getGenre5() {
            return genre5;
        }

        public String getVideoId() {
            return videoId;
        }
    }
}
