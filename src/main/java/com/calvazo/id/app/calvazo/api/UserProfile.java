/*
 * Gson fills a user's profile from u_-prefixed keys: id, Facebook id, email, username, full name,
 * gender, birthday, phone and avatar URL, all as strings exposed through getters.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfile {

  /**
   * Kept as a string even if the server sends a number, since Gson's string adapter reads a JSON
   * number as its text.
   */
  @SerializedName("u_id")
  @Expose
  private String userId;

  @SerializedName("u_fbid")
  @Expose
  private String facebookId;

  @SerializedName("u_email")
  @Expose
  private String email;

  @SerializedName("u_username")
  @Expose
  private String username;

  @SerializedName("u_fullname")
  @Expose
  private String fullName;

  @SerializedName("u_gender")
  @Expose
  private String gender;

  @SerializedName("u_birthday")
  @Expose
  private String birthday;

  @SerializedName("u_phone")
  @Expose
  private String phone;

  @SerializedName("u_avatar_url")
  @Expose
  private String avatarUrl;

  public String getUserId() {
    return userId;
  }

  /**
   * The only setter, so the avatar URL can be replaced after parsing while every other field keeps
   * its parsed value.
   */
  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public String getFacebookId() {
    return facebookId;
  }

  public String getEmail() {
    return email;
  }

  public String getUsername() {
    return username;
  }

  public String getFullName() {
    return fullName;
  }

  public String getGender() {
    return gender;
  }

  public String getBirthday() {
    return birthday;
  }

  public String getPhone() {
    return phone;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }
}
