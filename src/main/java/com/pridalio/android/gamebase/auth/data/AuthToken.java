/*
 * Immutable pair of a user id and access token; either may be null, as in the empty token passed
 * when no token was set.
 */
package com.pridalio.android.gamebase.auth.data;

public class AuthToken {
    private final String userId;
    private final String accessToken;

    public AuthToken(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
