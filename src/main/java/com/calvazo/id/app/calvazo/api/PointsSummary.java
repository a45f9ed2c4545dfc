/*
 * Maps the same u_points and expirationdate keys as PointsInfo into two read-only strings, with no
 * date or number parsing done here.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PointsSummary {
  @SerializedName("u_points")
  @Expose
  private String points;
  @SerializedName("expirationdate")
  @Expose
  private String expirationDate;

  public String getPoints() {
    return points;
  }

  public String getExpirationDate() {
    return expirationDate;
  }
}
