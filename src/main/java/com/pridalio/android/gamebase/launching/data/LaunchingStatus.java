/*
 * Holds the status code and message read once from the answer's "status" object.
 */
package com.pridalio.android.gamebase.launching.data;

import org.json.JSONObject;

public class LaunchingStatus {
    private final int code;
    private final String message;

    /**
     * Values are copied when the object is built; an absent code gives 0 and an absent message
     * gives "".
     */
    LaunchingStatus(JSONObject json) {
        this.code = json.optInt("code");
        this.message = json.optString("message");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
