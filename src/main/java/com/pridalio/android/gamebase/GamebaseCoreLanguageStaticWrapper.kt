/*
 * A static property exposes the display language code used for Gamebase webviews, reading and
 * writing it through GamebaseCore's language component. Both accessors need GamebaseCore to be
 * initialized. Otherwise the getter returns null and the setter returns without changing anything,
 * each logging a warning.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.log.Logger

/**
 * Gamebase's language setting. <br />
 */
public class GamebaseCoreLanguageStaticWrapper {
    public companion object {
        /**
         * Language code for displaying Gamebase webview.
         * Returns null when Gamebase is not initialized.
         */
        @JvmStatic
        public var displayLanguageCode: String?
            get() {
                if (!GamebaseCore.getInstance().isInitialized()) {
                    Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.")
                    return null
                }

                return GamebaseCore.getInstance().getLanguage().getDisplayLanguageCode()
            }
            set(displayLanguageCode) {
                if (!GamebaseCore.getInstance().isInitialized()) {
                    Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.")
                    return
                }

                // A null value is not forwarded, so assigning null keeps the current language code
                // and only logs a warning.
                if (displayLanguageCode != null) {
                    GamebaseCore.getInstance().getLanguage().setDisplayLanguageCode(displayLanguageCode)
                } else {
                    Logger.w(TAG, "setDisplayLanguageCode() : displayLanguageCode should not be null.")
                }
            }

        private const val TAG = "GamebaseCoreLanguageStaticWrapper"
    }
}
