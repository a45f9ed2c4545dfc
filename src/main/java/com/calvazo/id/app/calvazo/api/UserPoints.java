/*
 * Gson model holding only the "u_points" value, kept as a String, so callers parse it before
 * treating it as a number.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserPoints {

    @SerializedName("u_points")
    @Expose
    private String points;

    public String getPoints() {
        return points;
    }

}
