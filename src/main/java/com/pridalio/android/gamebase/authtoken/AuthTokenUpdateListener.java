/*
 * Called after a new token is stored, with the token it replaced.
 */
package com.pridalio.android.gamebase.authtoken;

import com.pridalio.android.gamebase.auth.data.AuthToken;

public interface AuthTokenUpdateListener {
    void onAuthTokenUpdate(AuthToken oldToken, String oldPushType, String oldServiceType);
}
