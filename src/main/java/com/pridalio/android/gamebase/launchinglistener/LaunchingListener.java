package com.pridalio.android.gamebase.launchinglistener;

/**
 * Marker of what LaunchingManager notifies; see LaunchingInfoListener and LaunchingFailedListener.
 */
public interface LaunchingListener {
}
