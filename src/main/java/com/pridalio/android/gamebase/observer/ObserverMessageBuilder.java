/*
 * Turns ObserverData into an ObserverMessage wrapped for delivery.
 */
package com.pridalio.android.gamebase.observer;

import java.util.HashMap;

public class ObserverMessageBuilder {
    public PendingObserverMessage build(ObserverData data) {
        ObserverMessage message = new ObserverMessage();
        message.type = data.type;
        message.data = new HashMap<>();
        // Both keys are always present; the code is boxed, and an unset message is stored as a
        // null value.
        message.data.put("code", data.code);
        message.data.put("message", data.message);
        return new PendingObserverMessage(message);
    }
}
