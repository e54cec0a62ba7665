package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration

public class GamebaseCoreImageNoticeStaticWrapper {
    public companion object {
        /**
         * Show image notice screen on webview.
         *
         * @param activity Activity to open the webview
         * @param configuration Image notice configuration.
         * @param onCloseCallback The callback to be returned when image notice closed.
         * @param onEvent Callbacks for events that can occur on the image notice screen can be received.
         *
         * @see ImageNoticeConfiguration
         */
        @GamebaseCore.ActivityApi
        @GamebaseCore.AnnotatedApi
        @JvmStatic
        public fun requestImageNoticeInfo(activity: Activity?, configuration: ImageNoticeConfiguration?, onCloseCallback: GamebaseCallback?, onEvent: GamebaseDataCallback<String>?) {
            // Checks run in order: initialized, then image notice module, then activity. Each
            // failure reports only through onCloseCallback (codes 1, 1, 3), and onEvent is never
            // called.
            if (!GamebaseCore.getInstance().isInitialized()) {
                onCloseCallback?.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }

            val imageNotice = GamebaseCore.getInstance().getImageNotice()
            if (imageNotice == null) {
                val errorMessage = "'GamebaseCore.getInstance().imageNotice' is null"
                onCloseCallback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, errorMessage))
                return
            }

            if (activity == null) {
                onCloseCallback?.onCallback(GamebaseError.newErrorWithAppendMessage(
                        DOMAIN, GamebaseError.INVALID_PARAMETER, "requestImageNoticeInfo() : activity should not be null.")
                )
                return
            }

            GamebaseCore.getInstance().setActivity(activity)
            // configuration is passed through as is, null included; no default is built here.
            imageNotice.requestImageNoticeInfo(activity, configuration, onCloseCallback, onEvent)
        }

        /**
         * Close opened image notice.
         *
         * @param activity Activity to close the webview
         */
        @GamebaseCore.ActivityApi
        @JvmStatic
        public fun closeImageNotices(activity: Activity?){
            // No initialization check, and no error reaches the caller: failures are only logged.
            if (activity == null) {
                Logger.w(TAG, "closeImageNotices() : activity should not be null.")
                return
            }

            val imageNotice = GamebaseCore.getInstance().getImageNotice()

            if (imageNotice == null) {
                val errorMessage = "'GamebaseCore.getInstance().imageNotice' is null"
                // A missing module is also sent as an internal report, in addition to the log
                // line.
                sendInternalReport("closeImageNotices", errorMessage, null, null)
                Logger.w(TAG, errorMessage)
                return
            }

            GamebaseCore.getInstance().setActivity(activity)
            imageNotice.closeImageNotices(activity)
        }

        private const val TAG = "GamebaseCoreImageNoticeStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper"
    }
}
