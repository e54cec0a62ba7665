/*
 * Empty base class for launching-info listeners.
 */
package com.pridalio.android.gamebase.launchinginfo;

import com.pridalio.android.gamebase.launchinglistener.LaunchingInfoListener;

public abstract class AbstractLaunchingInfoListener implements LaunchingInfoListener {
}
