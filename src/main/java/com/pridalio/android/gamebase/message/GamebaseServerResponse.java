/*
 * Parses one server frame once, in the constructor, and keeps its raw text. Every getter then
 * reads the parsed JSON on demand. Reply fields come from "header", and push fields from the top
 * level of the frame. Absent values give defaults instead of throwing: false, 0, "" or null.
 */
package com.pridalio.android.gamebase.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A frame from the server: the reply to a request (with its "id"), or a push (without).
 */
public class GamebaseServerResponse {
    private final String rawMessage;
    private final JSONObject json;
    private final JSONObject header;

    /**
     * Text that is not a JSON object throws JSONException. A frame without "header" gets an empty
     * one, so isSuccessful is false, getResultCode is 0 and getResultMessage is "".
     */
    public GamebaseServerResponse(String rawMessage) throws JSONException {
        this.rawMessage = rawMessage;
        this.json = new JSONObject(rawMessage);
        JSONObject header = json.optJSONObject("header");
        this.header = header == null ? new JSONObject() : header;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    /**
     * An absent "id" gives null, which the WebSocket client takes to mean the frame is a push.
     */
    public String getId() {
        return json.optString("id", null);
    }

    public boolean isSuccessful() {
        return header.optBoolean("isSuccessful");
    }

    public int getResultCode() {
        return header.optInt("resultCode");
    }

    public String getResultMessage() {
        return header.optString("resultMessage");
    }

    /**
     * Null when the frame has no payload object; callers replace that null with an empty object.
     */
    public JSONObject getPayload() {
        return json.optJSONObject("payload");
    }

    public String getEventName() {
        return json.optString("eventName");
    }

    public String getGpid() {
        return json.optString("gpid");
    }

    public String getPushTo() {
        return json.optString("pushTo");
    }

    public String getPushType() {
        return json.optString("pushType");
    }

    public boolean isSilentMode() {
        return json.optBoolean("silentMode");
    }

    public boolean isRetryable() {
        return json.optBoolean("retryable");
    }

    public boolean isPersistent() {
        return json.optBoolean("persistent");
    }

    public boolean isOptional() {
        return json.optBoolean("optional");
    }

    public JSONObject getNotificationData() {
        return json.optJSONObject("notificationData");
    }

    public JSONObject getEventData() {
        return json.optJSONObject("eventData");
    }
}
