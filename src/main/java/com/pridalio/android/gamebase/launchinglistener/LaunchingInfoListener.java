/*
 * Listener given every newly received launching info.
 */
package com.pridalio.android.gamebase.launchinglistener;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

public interface LaunchingInfoListener extends LaunchingListener {
    void onLaunchingInfoUpdate(LaunchingInfo info);
}
