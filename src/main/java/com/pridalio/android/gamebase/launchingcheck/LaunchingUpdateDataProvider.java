/*
 * Supplies the user values that each launching request sends.
 */
package com.pridalio.android.gamebase.launchingcheck;

public interface LaunchingUpdateDataProvider {
    String getAccessToken();

    String getUserId();

    long getLastCheckedNoticeTime();
}
