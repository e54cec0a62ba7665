/*
 * Callback for a request, given the session and either a response or an exception.
 */
package com.pridalio.android.gamebase.message;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface GamebaseRequestCallback {
    void onCallback(String session, GamebaseServerResponse response, GamebaseException exception);
}
