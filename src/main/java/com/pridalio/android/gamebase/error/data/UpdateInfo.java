/*
 * Builds update details only from an unregistered-client-version error that carries a server
 * payload; any other error, or null, yields null.
 */
package com.pridalio.android.gamebase.error.data;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONObject;

/**
 * Where and why to update the app, from the game server's unregistered-client-version error.
 */
public class UpdateInfo {
    private final String installUrl;
    private final String message;

    private UpdateInfo(String installUrl, String message) {
        this.installUrl = installUrl;
        this.message = message;
    }

    public static UpdateInfo from(GamebaseException exception) {
        if (exception == null || exception.getCode() != GamebaseError.UNREGISTERED_CLIENT_VERSION) {
            return null;
        }
        JSONObject payload = exception.getPayload();
        if (payload == null) {
            return null;
        }
        // optString gives an empty string, not null, for a missing key, so a returned UpdateInfo
        // never holds null fields.
        return new UpdateInfo(payload.optString("installUrl"), payload.optString("message"));
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getMessage() {
        return message;
    }
}
