package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.pushimpl.PushModule;

/**
 * Defines the push module API.
 */
public final class PushApi {

    /**
     * Initialize the push SDK and authorize push notification.
     *
     * @param activity Activity for start APIs.
     * @param configuration GamebasePushConfiguration with push configuration.
     * @param callback Callback for API result.
     */
    @GamebaseCore.ActivityApi
    @GamebaseCore.AnnotatedApi
    @GamebaseCore.PublicApi
    static void initializePush(final Activity activity,
                               final PushConfiguration configuration,
                               final GamebaseCallback callback) {
        // Each activity API stores the activity on GamebaseCore before delegating. Every call
        // passes GamebaseCore's push context to the module.
        GamebaseCore.getInstance().setActivity(activity);
        PushModule.initializePush(GamebaseCore.getInstance().getPushContext(), activity, configuration, callback);
    }

    /**
     * Get the device push token.
     *
     * @param activity Activity for start APIs.
     * @param callback Callback for API result.
     */
    @GamebaseCore.ActivityApi
    @GamebaseCore.AnnotatedApi
    @GamebaseCore.PublicApi
    static void requestPushToken(final Activity activity,
                                 final GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        GamebaseCore.getInstance().setActivity(activity);
        PushModule.requestPushToken(GamebaseCore.getInstance().getPushContext(), activity, callback);
    }

    /**
     * Initialize the push SDK with custom options and authorize push notification.
     *
     * @param activity Activity for start APIs.
     * @param configuration GamebasePushConfiguration with push configuration.
     * @param options GamebaseNotificationOptions with push options.
     * @param callback Callback for API result.
     */
    @GamebaseCore.ActivityApi
    @GamebaseCore.AnnotatedApi
    @GamebaseCore.PublicApi
    static void initializePushWithOptions(final Activity activity,
                                          final PushConfiguration configuration,
                                          final GamebaseNotificationOptions options,
                                          final GamebaseCallback callback) {
        GamebaseCore.getInstance().setActivity(activity);
        // Same module entry point as initializePush, with the options added.
        PushModule.initializePush(GamebaseCore.getInstance().getPushContext(), activity, configuration, options, callback);
    }

    /**
     * Get the current push configuration.
     *
     * @param activity Activity for start APIs.
     * @param callback Callback for API result.
     */
    @GamebaseCore.ActivityApi
    @GamebaseCore.AnnotatedApi
    @GamebaseCore.PublicApi
    static void getPushConfiguration(final Activity activity,
                                     final GamebaseDataCallback<PushConfiguration> callback) {
        GamebaseCore.getInstance().setActivity(activity);
        PushModule.getPushConfiguration(GamebaseCore.getInstance().getPushContext(), activity, callback);
    }

    /**
     * Get the current push options.
     *
     * @param context Context.
     * @return The gamebase notification options.
     */
    static GamebaseNotificationOptions getNotificationOptions(final Context context) {
        // Context-only calls leave the activity stored on GamebaseCore unchanged.
        return PushModule.getNotificationOptions(GamebaseCore.getInstance().getPushContext(), context);
    }

    /**
     * Check whether push is enabled.
     *
     * @param context Context.
     * @param handler Handler for API result.
     */
    static void isPushEnabled(final Context context,
                              final GamebaseDataCallback<Boolean> handler) {
        PushModule.isPushEnabled(GamebaseCore.getInstance().getPushContext(), context, handler);
    }
}
