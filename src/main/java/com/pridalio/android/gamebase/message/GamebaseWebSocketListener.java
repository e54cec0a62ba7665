/*
 * Receiver for frames pushed by the server.
 */
package com.pridalio.android.gamebase.message;

public interface GamebaseWebSocketListener {
    /** Called with each message that the server pushes. */
    void onMessage(GamebaseServerResponse message);
}
