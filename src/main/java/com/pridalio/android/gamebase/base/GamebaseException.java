/*
 * Carries an error's domain and numeric code with its message, plus either a cause or the server's
 * reply payload; each constructor sets only one of the two.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONObject;

public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    /** The payload of the server's reply, when the error came from the server. */
    private final JSONObject payload;

    public GamebaseException(String domain, int code, String message) {
        // The cast picks the Throwable constructor, since a bare null would match both
        // four-argument forms.
        this(domain, code, message, (Throwable) null);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
        this.payload = null;
    }

    public GamebaseException(String domain, int code, String message, JSONObject payload) {
        super(message);
        this.domain = domain;
        this.code = code;
        this.payload = payload;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
