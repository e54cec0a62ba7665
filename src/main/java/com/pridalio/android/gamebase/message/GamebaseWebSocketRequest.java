/*
 * Builds the JSON text of one request, with a fresh ID for each instance.
 */
package com.pridalio.android.gamebase.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * One request frame: {"id", "api", "header": {"appKey"}, "payload"}.
 */
public class GamebaseWebSocketRequest {
    /**
     * A random UUID per request, which lets the reply be matched back to its request through "id".
     */
    private final String id = UUID.randomUUID().toString();
    private final String api;
    private final JSONObject payload;

    public GamebaseWebSocketRequest(String api, JSONObject payload) {
        this.api = api;
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    /**
     * A null payload is sent as {}. A null appKey removes the key, so the header is then {}.
     */
    public String toJsonString(String appKey) throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("api", api)
                .put("header", new JSONObject().put("appKey", appKey))
                .put("payload", payload == null ? new JSONObject() : payload)
                .toString();
    }
}
