/*
 * Gson turns this bean into a registration body that holds a Facebook id, photo URL, username,
 * gender, birthday, email, device id, full name and password under lowercase JSON keys. Callers
 * fill it through the setters before sending.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterRequest {

  /**
   * Every field starts as an empty string, so Gson writes each key with "" when its setter is
   * never called. Passing null to a setter makes Gson leave that key out, unless Gson was built
   * with serializeNulls.
   */
  @SerializedName("facebookid")
  @Expose
  private String facebookId = "";

  @SerializedName("photourl")
  @Expose
  private String photoUrl = "";

  @SerializedName("username")
  @Expose
  private String username = "";

  @SerializedName("gender")
  @Expose
  private String gender = "";

  @SerializedName("birthday")
  @Expose
  private String birthday = "";

  @SerializedName("email")
  @Expose
  private String email = "";

  /**
   * Serialized as deviceid, without the camel case of the Java name, because the annotation value,
   * not the field name, decides the key.
   */
  @SerializedName("deviceid")
  @Expose
  private String deviceId = "";

  @SerializedName("fullname")
  @Expose
  private String fullName = "";

  @SerializedName("password")
  @Expose
  private String password = "";

  public String getFacebookId() {
    return facebookId;
  }

  public void setFacebookId(String facebookId) {
    this.facebookId = facebookId;
  }

  public String getPhotoUrl() {
    return photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getGender() {
    return gender;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getBirthday() {
    return birthday;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getEmail() {
    return email;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getFullName() {
    return fullName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPassword() {
    return password;
  }

  /**
   * Labels each value with its JSON key rather than its Java field name, in the same order the
   * fields are declared.
   */
  @Override public String toString() {
    return "RegisterRequest{"
        + "facebookid='"
        + facebookId
        + '\''
        + ", photourl='"
        + photoUrl
        + '\''
        + ", username='"
        + username
        + '\''
        + ", gender='"
        + gender
        + '\''
        + ", birthday='"
        + birthday
        + '\''
        + ", email='"
        + email
        + '\''
        + ", deviceid='"
        + deviceId
        + '\''
        + ", fullname='"
        + fullName
        + '\''
        + ", password='"
        + password
        + '\''
        + '}';
  }
}
