/*
 * Gson model holding a single value, read from the "f_name" key into name; it stays null when the
 * key is absent.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserName {

    @SerializedName("f_name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

}
