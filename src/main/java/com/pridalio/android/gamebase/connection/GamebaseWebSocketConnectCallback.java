/*
 * Receives the outcome of opening the game server connection.
 */
package com.pridalio.android.gamebase.connection;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface GamebaseWebSocketConnectCallback {
    /** exception is null when a server URL opened. */
    void onConnect(GamebaseException exception);
}
