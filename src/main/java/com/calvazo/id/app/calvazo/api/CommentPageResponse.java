/*
 * Gson maps one page of comments from JSON: a top-level nextPage flag and a comment list sent
 * under the key "0". Each nested Comment carries the author's avatar and username, plus the body,
 * like and dislike counts and creation date, all as strings.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CommentPageResponse {
  /**
   * Boxed, so it is null when the key is absent, and unboxing it then throws NullPointerException.
   */
  @SerializedName("nextPage")
  @Expose
  private Boolean nextPage;
  /**
   * Read from the key "0" beside nextPage and left null when that key is missing, so check it
   * before iterating.
   */
  @SerializedName("0")
  @Expose
  private List<Comment> comments = null;

  public List<Comment> getComments() {
    return comments;
  }

  public Boolean getNextPage() {
    return nextPage;
  }

  public static class Comment {
    @SerializedName("u_avatar_url")
    @Expose
    private String avatarUrl;
    @SerializedName("u_username")
    @Expose
    private String username;
    @SerializedName("cm_body")
    @Expose
    private String body;
    @SerializedName("cm_likes")
    @Expose
    private String likes;
    @SerializedName("cm_dislikes")
    @Expose
    private String dislikes;
    @SerializedName("cm_date_created")
    @Expose
    private String dateCreated;

    public String getAvatarUrl() {
      return avatarUrl;
    }

    public String getUsername() {
      return username;
    }

    public String getBody() {
      return body;
    }

    public String getLikes() {
      return likes;
    }

    public String getDislikes() {
      return dislikes;
    }

    public String getDateCreated() {
      return dateCreated;
    }
  }
}
