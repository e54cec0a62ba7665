/*
 * Told the new debug mode each time it is set.
 */
package com.pridalio.android.gamebase.debug;

public interface DebugModeListener {
    void setDebugMode(boolean enabled);
}
