/*
 * Static entry points open the contact page or fetch its URL through the contact component held by
 * GamebaseCore. openContact reports each early failure as a GamebaseError through onCloseCallback.
 * On success it passes the component's close result through that same callback. requestContactURL
 * works the same way with its data callback. Both build a default ContactConfiguration from an
 * empty builder when none is given, and openContact stores the activity on GamebaseCore before
 * opening.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration

public class GamebaseCoreContactStaticWrapper {
    public companion object {
        /**
         * Open the contact page in a webview.
         * onCloseCallback is called when the webview is closed or when it cannot be opened.
         *
         * @param activity Activity to open the webview
         * @param configuration Contact setting
         * @param onCloseCallback Callback that will be returned when webview closed.
         */
        @GamebaseCore.ActivityApi
        @GamebaseCore.AnnotatedApi
        @JvmStatic
        public fun openContact(activity: Activity?, configuration: ContactConfiguration?, onCloseCallback: GamebaseCallback?) {
            // Checks run in a fixed order: initialization, then activity, then the contact
            // component. Only the first failure is reported, with NOT_INITIALIZED for the first
            // and third and INVALID_PARAMETER for a null activity.
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "Gamebase is not initialized. Please initialize Gamebase first.")
                deliverCloseResult(onCloseCallback, error)
                return
            }

            if (activity == null) {
                Logger.w(TAG, "openContact() : activity should not be null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "openContact() : activity should not be null")
                deliverCloseResult(onCloseCallback, error)
                return
            }

            val contact = GamebaseCore.getInstance().getContact()
            if (contact == null) {
                Logger.w(TAG, "'GamebaseCore.getInstance().contact' is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().contact' is null")
                deliverCloseResult(onCloseCallback, error)
                return
            }

            // The activity is registered on GamebaseCore only after all checks pass, just before
            // the page is opened.
            GamebaseCore.getInstance().setActivity(activity)
            val contactConfig = configuration ?: ContactConfiguration.newBuilder().build()
            // The close callback is wrapped, so a null onCloseCallback drops the close result
            // instead of failing.
            contact.openContact(activity, contactConfig, { error ->
                deliverCloseResult(onCloseCallback, error)
            })
        }

        /**
         * @see ContactConfiguration
         */
        @JvmStatic
        @GamebaseCore.AnnotatedApi
        public fun requestContactURL(configuration: ContactConfiguration?, callback: GamebaseDataCallback<String>?) {
            // The callback is checked before initialization because every other outcome is
            // reported through it. A null callback therefore ends the call with only a warning.
            if (callback == null) {
                Logger.w(TAG, "requestContactURL() : callback should not be null")
                return
            }

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.")
                // Unlike the other failures, this error carries no appended message.
                callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED))
                return
            }

            val contact = GamebaseCore.getInstance().getContact()
            if (contact == null) {
                Logger.w(TAG, "'GamebaseCore.getInstance().contact' is null")
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "'GamebaseCore.getInstance().contact' is null"))
                return
            }

            val contactConfig = configuration ?: ContactConfiguration.newBuilder().build()
            contact.requestContactURL(contactConfig, { contactUrl, error ->
                deliverContactResult(callback, contactUrl, error)
            })
        }

        /**
         * This uses a null-safe call, so callers may pass a null callback and results are then
         * discarded.
         */
        private fun deliverCloseResult(callback : GamebaseCallback?, error: GamebaseException?) {
            callback?.onCallback(error)
        }

        private fun deliverContactResult(callback: GamebaseDataCallback<String>?, contactUrl: String?, error: GamebaseException?) {
            callback?.onCallback(contactUrl, error)
        }

        private const val TAG = "GamebaseCoreContactStaticWrapper"
        /**
         * This full string serves as the error domain for every GamebaseError built in this
         * wrapper.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper"
    }
}
