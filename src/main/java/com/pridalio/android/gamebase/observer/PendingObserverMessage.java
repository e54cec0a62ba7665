/*
 * Holds a built ObserverMessage until deliverTo hands it to a handler.
 */
package com.pridalio.android.gamebase.observer;

public final class PendingObserverMessage {
    public interface MessageHandler {
        void onMessage(ObserverMessage message);
    }

    private final ObserverMessage message;

    PendingObserverMessage(ObserverMessage message) {
        this.message = message;
    }

    /**
     * Each call passes the same message object, so several handlers receive one shared instance.
     */
    public void deliverTo(MessageHandler handler) {
        handler.onMessage(message);
    }
}
