/*
 * Stores the debug flag and pushes every setting to the listeners, even when the value is
 * unchanged.
 */
package com.pridalio.android.gamebase.debug;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GamebaseDebugConfiguration {
    private final Set<DebugModeListener> listeners = new CopyOnWriteArraySet<>();
    private volatile boolean debugMode;

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean enabled) {
        // Stored before notifying, so a listener that reads isDebugMode sees the new value.
        debugMode = enabled;
        for (DebugModeListener listener : listeners) {
            listener.setDebugMode(enabled);
        }
    }

    public void addDebugModeListener(DebugModeListener listener) {
        listeners.add(listener);
    }
}
