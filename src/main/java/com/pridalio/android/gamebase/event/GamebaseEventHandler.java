/*
 * Receives each event the SDK reports to the app.
 */
package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

public interface GamebaseEventHandler {
    void onEventHandler(GamebaseEventMessage message);
}
