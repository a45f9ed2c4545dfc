/*
 * Holds the top-level fields Gson parses from one payload: name, title text, banner, two ids, a
 * YouTube id, a CDN address and a session id, plus the data list of VideoItem entries. Fields are
 * filled by matching JSON keys, and setters let code overwrite most of them after parsing.
 * toString dumps every field for logging. VideoItem reuses the v_id and t_name keys at entry
 * level, so the same key names appear both at the top and inside each list entry.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class InitialDataResponse {
  @SerializedName("t_name")
  @Expose
  private String name;

  @SerializedName("t_title")
  @Expose
  private String title;

  @SerializedName("t_banner")
  @Expose
  private String tBanner;

  @SerializedName("t_id")
  @Expose
  private String tId;

  /**
   * The top-level v_id, read and written through getVideoId and setVideoId, while getId and setId
   * work on t_id instead.
   */
  @SerializedName("v_id")
  @Expose
  private String vId;

  @SerializedName("youtube_id")
  @Expose
  private String idYoutube;

  @SerializedName("cdn")
  @Expose
  private String cdn;

  /**
   * Read from session_id but has no getter or setter, so outside of Gson it shows up only in
   * toString's output.
   */
  @SerializedName("session_id")
  @Expose
  private String sessionId;

  /**
   * Stays null when data is missing from the JSON, while an empty JSON array gives an empty list
   * instead.
   */
  @SerializedName("data")
  @Expose
  private List<VideoItem> data = null;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setData(List<VideoItem> data) {
    this.data = data;
  }

  public String getVideoId() {
    return vId;
  }

  public void setVideoId(String videoId) {
    this.vId = videoId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<VideoItem> getData() {
    return data;
  }

  public void setBanner(String tBanner) {
    this.tBanner = tBanner;
  }

  public String getBanner() {
    return tBanner;
  }

  public void setId(String tId) {
    this.tId = tId;
  }

  public String getId() {
    return tId;
  }

  public void setYoutubeId(String idYoutube) {
    this.idYoutube = idYoutube;
  }

  public String getYoutubeId() {
    return idYoutube;
  }

  public void setCdnUrl(String cdn) {
    this.cdn = cdn;
  }

  public String getCdnUrl() {
    return cdn;
  }

  /**
   * Labels values tName, tTitle and so on rather than with the Java field names. data is printed
   * through List.toString, and because VideoItem does not override toString, each entry appears as
   * its class name and hash code.
   */
  @Override public String toString() {
    return "InitialDataResponse{" +
        "tName='" + name + '\'' +
        ", tTitle='" + title + '\'' +
        ", tBanner='" + tBanner + '\'' +
        ", tId='" + tId + '\'' +
        ", vId='" + vId + '\'' +
        ", idYoutube='" + idYoutube + '\'' +
        ", cdn='" + cdn + '\'' +
        ", sessionId='" + sessionId + '\'' +
        ", data=" + data +
        '}';
  }

  public static class VideoItem {
    @SerializedName("v_id")
    @Expose
    private String videoId;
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
    /**
     * Typed Integer here, while VideoResponse's lists keep the same key as a String. Gson accepts
     * a JSON number or a numeric string such as "1", and any other text fails the whole parse.
     */
    @SerializedName("v_prioritize_youtube")
    @Expose
    private Integer prioritizeYoutube;
    @SerializedName("v_url_poster")
    @Expose
    private String posterUrl;
    @SerializedName("v_url_poster_landscape")
    @Expose
    private String posterLandscapeUrl;
    /**
     * Uses the same t_name key as the outer object's name, but is read separately from each list
     * entry.
     */
    @SerializedName("t_name")
    @Expose
    private String name;

    public String getVideoId() {
      return videoId;
    }

    public void setPrioritizeYoutube(Integer prioritizeYoutube) {
      this.prioritizeYoutube = prioritizeYoutube;
    }

    public void setVideoId(String videoId) {
      this.videoId = videoId;
    }

    public String getTitle() {
      return title;
    }

    public void setFranchiseId(String franchiseId) {
      this.franchiseId = franchiseId;
    }

    public String getYoutubeId() {
      return youtubeId;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getCdnUrl() {
      return cdnUrl;
    }

    public void setYoutubeId(String youtubeId) {
      this.youtubeId = youtubeId;
    }

    public String getPosterUrl() {
      return posterUrl;
    }

    public void setCdnUrl(String cdnUrl) {
      this.cdnUrl = cdnUrl;
    }

    public String getPosterLandscapeUrl() {
      return posterLandscapeUrl;
    }

    public void setPosterUrl(String posterUrl) {
      this.posterUrl = posterUrl;
    }

    public void setPosterLandscapeUrl(String posterLandscapeUrl) {
      this.posterLandscapeUrl = posterLandscapeUrl;
    }

    public void setName(String name) {
      this.name = name;
    }
  }
}
