/*
 * Static entry points forward game-user data and level-up events to the analytics client held by
 * GamebaseCore. Each call first needs GamebaseCore to report that it is initialized, then a
 * non-null argument and a non-null analytics client. Any failed check only logs a warning and
 * returns, so the caller gets no error back.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger

public class GamebaseCoreAnalyticsStaticWrapper {
    public companion object {
        /**
         * @param userData user data to set
         * @see GameUserData
         */
        @GamebaseCore.AnnotatedApi
        @JvmStatic
        public fun setGameUserData(userData: GameUserData?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            // The analytics client is looked up only when userData is present, so a null argument
            // never touches it and falls into the check below.
            val analyticsClient = if (userData != null) GamebaseCore.getInstance().getAnalytics() else null

            // A null argument or a missing client both end here with the same warning, and nothing
            // is forwarded.
            if (userData == null || analyticsClient == null) {
                Logger.w(TAG, "setGameUserData() : userData is null")
                return
            }

            analyticsClient.setGameUserData(userData)
        }

        @GamebaseCore.AnnotatedApi
        @JvmStatic
        public fun traceLevelUp(levelUpData: LevelUpData?) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            // As in setGameUserData, the client is looked up only for non-null levelUpData, and
            // either failure returns with only a warning.
            val analyticsClient = if (levelUpData != null) GamebaseCore.getInstance().getAnalytics() else null

            if(levelUpData == null || analyticsClient == null) {
                Logger.w(TAG, "traceLevelUp() : levelUpData should not be null.")
                return
            }

            analyticsClient.traceLevelUp(levelUpData)
        }

        private const val TAG = "GamebaseCoreAnalyticsStaticWrapper"
    }
}
