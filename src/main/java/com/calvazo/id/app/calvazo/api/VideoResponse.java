/*
 * Gson maps the detail response for one video: an activity id and a VideoDetail. The detail holds
 * metadata, playback settings, the last watched second, and two lists: similar videos as
 * VideoSummary and episodes as EpisodeItem. Both list types carry the same video id, title, poster
 * and source keys, and EpisodeItem adds episode and part. Every value, including flags, years and
 * prices, is kept as a string, so any conversion happens in the code that reads these getters.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class VideoResponse {

  /**
   * Read independently of video, so either one can be null while the other is set.
   */
  @SerializedName("activityId")
  @Expose
  private String activityId;

  @SerializedName("video")
  @Expose
  private VideoDetail video;

  public String getActivityId() {
    return activityId;
  }

  public VideoDetail getVideo() {
    return video;
  }

  public static class VideoDetail {
    @SerializedName("v_id")
    @Expose
    private String videoId;

    @SerializedName("category")
    @Expose
    private String category;

    @SerializedName("v_title")
    @Expose
    private String title;

    @SerializedName("f_company")
    @Expose
    private String company;

    @SerializedName("v_synopsis")
    @Expose
    private String synopsis;

    @SerializedName("v_year_production")
    @Expose
    private String productionYear;

    @SerializedName("v_director")
    @Expose
    private String director;

    @SerializedName("v_casts")
    @Expose
    private String casts;

    /**
     * Kept as text: a JSON number such as 5000 and the string "5000" both become "5000", because
     * Gson's string adapter also accepts numbers and booleans.
     */
    @SerializedName("v_price")
    @Expose
    private String price;

    @SerializedName("eligible")
    @Expose
    private String eligible;

    @SerializedName("v_web_url")
    @Expose
    private String webUrl;

    @SerializedName("v_srt_url")
    @Expose
    private String srtUrl;

    @SerializedName("expiredDate")
    @Expose
    private String expiredDate;

    @SerializedName("favorite")
    @Expose
    private String favorite;

    /**
     * Stays a string and is null when the key is missing; turning it into a playback position is
     * left to the caller.
     */
    @SerializedName("av_last_second_watched")
    @Expose
    private String lastSecondWatched;

    /**
     * The annotation value must match the server's key exactly as spelled, which differs from the
     * Java field name; changing it to match the field would leave this list null.
     */
    @SerializedName("similiar_video")
    @Expose
    private List<VideoSummary> similarVideos;

    /**
     * Null when the key is absent, while an empty JSON array gives an empty list, so callers must
     * tell the two apart.
     */
    @SerializedName("episode")
    @Expose
    private List<EpisodeItem> episodes;

    @SerializedName("defaultQuality")
    @Expose
    private String defaultQuality;

    @SerializedName("streamInfo")
    @Expose
    private String streamInfo;

    @SerializedName("autoPlay")
    @Expose
    private String autoPlay;

    public String getDefaultQuality() {
      return defaultQuality;
    }

    public String getStreamInfo() {
      return streamInfo;
    }

    public String getAutoPlay() {
      return autoPlay;
    }

    public String getExpiredDate() {
      return expiredDate;
    }

    public String getEligible() {
      return eligible;
    }

    public String getWebUrl() {
      return webUrl;
    }

    public String getSrtUrl() {
      return srtUrl;
    }

    public String getFavorite() {
      return favorite;
    }

    public String getVideoId() {
      return videoId;
    }

    public String getSynopsis() {
      return synopsis;
    }

    public String getProductionYear() {
      return productionYear;
    }

    public String getDirector() {
      return director;
    }

    public String getCasts() {
      return casts;
    }

    public String getPrice() {
      return price;
    }

    public List<EpisodeItem> getEpisodes() {
      return episodes;
    }

    public String getTitle() {
      return title;
    }

    public String getCompany() {
      return company;
    }

    public List<VideoSummary> getSimilarVideos() {
      return similarVideos;
    }

    public String getCategory() {
      return category;
    }

    public String getLastSecondWatched() {
      return lastSecondWatched;
    }
  }

  /**
   * Uses the same v_ keys as InitialDataResponse.VideoItem, but prioritizeYoutube is a String
   * here, so a value like "1" or 1 is kept as text rather than parsed.
   */
  public static class VideoSummary {
    @SerializedName("v_id")
    @Expose
    private String videoId;
    @SerializedName("v_franchise_id")
    @Expose
    private String franchiseId;
    @SerializedName("v_title")
    @Expose
    private String title;
    @SerializedName("v_url_poster")
    @Expose
    private String posterUrl;
    @SerializedName("v_url_poster_landscape")
    @Expose
    private String posterLandscapeUrl;
    @SerializedName("v_url_youtube_id")
    @Expose
    private String youtubeId;
    @SerializedName("v_url_cdn")
    @Expose
    private String cdnUrl;
    @SerializedName("v_prioritize_youtube")
    @Expose
    private String prioritizeYoutube;

    public String getVideoId() {
      return videoId;
    }

    public String getFranchiseId() {
      return franchiseId;
    }

    public String getPosterUrl() {
      return posterUrl;
    }

    public String getPosterLandscapeUrl() {
      return posterLandscapeUrl;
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

    public String getTitle() {
      return title;
    }
  }

  /**
   * Carries the shared video keys plus v_episode and v_part; with no setters, its values can only
   * come from parsing.
   */
  public static class EpisodeItem {
    @SerializedName("v_id")
    @Expose
    private String videoId;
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
    @SerializedName("v_franchise_id")
    @Expose
    private String franchiseId;
    @SerializedName("v_url_poster")
    @Expose
    private String posterUrl;
    @SerializedName("v_url_poster_landscape")
    @Expose
    private String posterLandscapeUrl;
    /**
     * Episode and part numbers are strings, so sorting them as text puts "10" before "2"; compare
     * parsed numbers when ordering.
     */
    @SerializedName("v_episode")
    @Expose
    private String episode;
    @SerializedName("v_part")
    @Expose
    private String part;

    public String getVideoId() {
      return videoId;
    }

    public String getTitle() {
      return title;
    }

    public String getPosterUrl() {
      return posterUrl;
    }

    public String getPosterLandscapeUrl() {
      return posterLandscapeUrl;
    }

    public String getEpisode() {
      return episode;
    }

    public String getPart() {
      return part;
    }

    public String getFranchiseId() {
      return franchiseId;
    }

    public String getPrioritizeYoutube() {
      return prioritizeYoutube;
    }

    public String getCdnUrl() {
      return cdnUrl;
    }

    public String getYoutubeId() {
      return youtubeId;
    }
  }
}
