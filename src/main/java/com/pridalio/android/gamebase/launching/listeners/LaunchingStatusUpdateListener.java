/*
 * Callback for a change in the launching status code.
 */
package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public interface LaunchingStatusUpdateListener {
    void onUpdate(LaunchingStatus status);
}
