/*
 * Listener for a failed launching request, given the exception.
 */
package com.pridalio.android.gamebase.launchinglistener;

import com.pridalio.android.gamebase.base.GamebaseException;

public interface LaunchingFailedListener extends LaunchingListener {
    void onGetLaunchingFailed(GamebaseException exception);
}
