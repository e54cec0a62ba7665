package com.pridalio.android.gamebase

/**
 * Gets and sets whether Gamebase runs in debug mode.
 */
public class GamebaseCoreDebugModeStaticWrapper {
    public companion object {
        /**
         * There is no initialization check: reads and writes go straight to the core debug
         * configuration at any time.
         */
        @JvmStatic
        public var isDebugMode: Boolean
            get() = GamebaseCore.getInstance().getDebugConfiguration().isDebugMode()
            set(enableDebugMode) {
                GamebaseCore.getInstance().getDebugConfiguration().setDebugMode(enableDebugMode)
            }
    }
}
