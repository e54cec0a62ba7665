/*
 * Receiver of published observer messages.
 */
package com.pridalio.android.gamebase.observer;

public interface Observer {
    void onUpdate(ObserverMessage message);
}
