/*
 * Gson model of the common response envelope: "sta" maps to the status and "ret" to a nested
 * result that holds a "dat" string and a "msg" string. Fields missing from the JSON stay null, so
 * callers check getResult() before reading from it.
 */
package com.calvazo.id.app.calvazo.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("ret")
    @Expose
    private Result result;


    @SerializedName("sta")
    @Expose
    private String status;

    public Result getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public class Result {

        @SerializedName("dat")
        @Expose
        private String data;

        @SerializedName("msg")
        @Expose
        private String message;

        public String getData() {
            return data;
        }

        public String getMessage() {
            return message;
        }

    }
}
