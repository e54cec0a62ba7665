/*
 * Sends push registration, token and configuration requests through GamebaseWebSocket. Every
 * public call goes through request, which first requires a user ID, then adds the user ID and app
 * key, and posts the result to the main looper. Payloads are built from a PushConfiguration with
 * toJson, and answers are read back with toConfiguration. Options given to a successful
 * registration are cached in notificationOptions for getNotificationOptions.
 */
package com.pridalio.android.gamebase.pushimpl

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.message.GamebaseWebSocketRequest
import org.json.JSONObject

/**
 * Registers the user's push configuration with the game server, which issues the push token.
 * Results come back on the main looper.
 */
object PushModule {
    /**
     * The error domain of the not-logged-in error produced by request.
     */
    private const val DOMAIN = "com.pridalio.android.gamebase.pushimpl.PushModule"
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Written on the main looper after a registration succeeds and readable from any thread. It
     * stays null until a registration carrying options succeeds.
     */
    @Volatile
    private var notificationOptions: GamebaseNotificationOptions? = null

    /**
     * This overload passes null options, so no "options" object is sent and the cached options
     * stay unchanged.
     */
    @JvmStatic
    fun initializePush(pushContext: PushContext, activity: Activity, configuration: PushConfiguration, callback: GamebaseCallback?) =
        initializePush(pushContext, activity, configuration, null, callback)

    @JvmStatic
    fun initializePush(
        pushContext: PushContext,
        activity: Activity,
        configuration: PushConfiguration,
        options: GamebaseNotificationOptions?,
        callback: GamebaseCallback?
    ) {
        val payload = toJson(configuration)
        options?.let {
            payload.put("options", JSONObject()
                .put("foregroundEnabled", it.foregroundEnabled)
                .put("badgeEnabled", it.badgeEnabled)
                .put("soundEnabled", it.soundEnabled))
        }
        // The options are cached only when the server accepted them; a failure keeps the previous
        // ones.
        request(pushContext, "push.register", payload) { _, error ->
            if (error == null && options != null) notificationOptions = options
            callback?.onCallback(error)
        }
    }

    @JvmStatic
    fun requestPushToken(pushContext: PushContext, activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo>?) =
        request(pushContext, "push.token", JSONObject()) { payload, error ->
            val tokenInfo = payload?.let {
                // The user ID comes from pushContext, not from the reply. The agreement is null
                // when the reply has none.
                GamebasePushTokenInfo(it.optString("pushType"), it.optString("token"), pushContext.userId, it.optJSONObject("agreement")?.let(::toConfiguration))
            }
            callback?.onCallback(tokenInfo, error)
        }

    @JvmStatic
    fun getPushConfiguration(pushContext: PushContext, activity: Activity, callback: GamebaseDataCallback<PushConfiguration>?) =
        request(pushContext, "push.configuration", JSONObject()) { payload, error ->
            callback?.onCallback(payload?.let(::toConfiguration), error)
        }

    @JvmStatic
    fun getNotificationOptions(pushContext: PushContext, context: Context): GamebaseNotificationOptions =
        notificationOptions ?: GamebaseNotificationOptions()

    /** Whether the OS lets the app post notifications. */
    @JvmStatic
    fun isPushEnabled(pushContext: PushContext, context: Context, handler: GamebaseDataCallback<Boolean>?) {
        // A missing NotificationManager counts as disabled.
        val enabled = context.getSystemService(NotificationManager::class.java)?.areNotificationsEnabled() == true
        // Although the answer is known at once, it is posted, so the handler runs on the main
        // looper after this method returns.
        mainHandler.post { handler?.onCallback(enabled, null) }
    }

    private fun request(pushContext: PushContext, api: String, payload: JSONObject, onResult: (JSONObject?, GamebaseException?) -> Unit) {
        val userId = pushContext.userId
        // Nothing is sent without a user; the error is still posted, so callers always receive it
        // asynchronously.
        if (userId == null) {
            val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_LOGGED_IN, "$api needs a logged-in user.")
            mainHandler.post { onResult(null, error) }
            return
        }
        // This adds the keys to the caller's payload object. A null appKey removes the key instead
        // of sending null.
        payload.put("userId", userId).put("appKey", pushContext.appKey)
        // A failed request gives a null payload. A successful reply without a payload gives {}, so
        // null alone marks failure.
        GamebaseWebSocket.getInstance().request(GamebaseWebSocketRequest(api, payload)) { _, response, error ->
            mainHandler.post { onResult(response?.let { it.getPayload() ?: JSONObject() }, error) }
        }
    }

    /**
     * Writes the same three keys that toConfiguration reads back.
     */
    private fun toJson(configuration: PushConfiguration) = JSONObject()
        .put("pushEnabled", configuration.pushEnabled)
        .put("adAgreement", configuration.adAgreement)
        .put("adAgreementNight", configuration.adAgreementNight)

    /**
     * A missing key reads as false.
     */
    private fun toConfiguration(json: JSONObject) = PushConfiguration(
        json.optBoolean("pushEnabled"), json.optBoolean("adAgreement"), json.optBoolean("adAgreementNight")
    )
}
