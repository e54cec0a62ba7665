/*
 * Keeps a cached LaunchingInfo fresh by sending "launching" requests through GamebaseWebSocket
 * with the app, user and token data. Each reply is posted to the main looper, where onResponse
 * stores it, stamps the time, tells the info listeners, reports a change of status code to
 * statusListener, reschedules periodicCheck and then answers the caller. requestLaunchingStatus
 * takes the same path and returns only the status. stop() cancels the pending check.
 */
package com.pridalio.android.gamebase.launchingcheck

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener
import com.pridalio.android.gamebase.launchinglistener.LaunchingInfoListener
import com.pridalio.android.gamebase.message.GamebaseServerResponse
import com.pridalio.android.gamebase.message.GamebaseWebSocketRequest
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Asks the game server for launching info (api "launching"), again every periodMillis after a
 * success, and keeps the latest answer; it is stale after expireMillis. Results are handled and
 * called back on the main looper.
 */
class LaunchingUpdateChecker(
    private val periodMillis: Long,
    private val expireMillis: Long,
    private val provider: LaunchingUpdateDataProvider,
    private val statusListener: LaunchingStatusUpdateListener
) {
    /**
     * onResponse and periodicCheck both run through this handler, so the cache, the timestamp and
     * the schedule change on the main thread only.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A copy-on-write set lets listeners be added from another thread while onResponse iterates.
     * Adding the same listener twice has no effect.
     */
    private val listeners = CopyOnWriteArraySet<LaunchingInfoListener>()
    /**
     * The periodic request has no callback; its result reaches only the listeners and
     * statusListener.
     */
    private val periodicCheck = Runnable { requestLaunchingInfo(null) }
    @Volatile
    private var launchingInfo: LaunchingInfo? = null
    /**
     * elapsedRealtime of the last successful reply, 0 before the first. It uses the boot clock, so
     * changes to wall-clock time do not affect expiry.
     */
    private var updatedAt = 0L
    /** Set by stop(), so that a reply still on its way schedules no further check. */
    private var stopped = false

    fun addLaunchingInfoListener(listener: LaunchingInfoListener) {
        listeners.add(listener)
    }

    fun getLaunchingInfo(): LaunchingInfo? = launchingInfo

    /**
     * For example, with expireMillis 60000, a reply at 100000 and a call at 170000: 70000 > 60000,
     * so the result is true. Before any reply it is always true.
     */
    fun isUpdateNeeded(): Boolean = launchingInfo == null || SystemClock.elapsedRealtime() - updatedAt > expireMillis

    fun stop() {
        // The flag covers a reply still on its way; removeCallbacks covers a check that is already
        // queued.
        stopped = true
        mainHandler.removeCallbacks(periodicCheck)
    }

    fun requestLaunchingStatus(callback: GamebaseDataCallback<LaunchingStatus>?) {
        // The status is null when the request failed, and also when the reply has no "status"
        // object.
        requestLaunchingInfo { info, error -> callback?.onCallback(info?.getStatus(), error) }
    }

    fun requestLaunchingInfo(callback: GamebaseDataCallback<LaunchingInfo>?) {
        // Any new request turns periodic scheduling back on after stop().
        stopped = false
        val configuration = GamebaseCore.getInstance().getConfiguration()
        // JSONObject.put with a null value removes the key, so a missing user ID or token is left
        // out of the payload rather than sent as null.
        val payload = JSONObject()
            .put("appId", configuration.appId)
            .put("appVersion", configuration.appVersion)
            .put("userId", provider.userId)
            .put("accessToken", provider.accessToken)
            .put("lastCheckedNoticeTime", provider.lastCheckedNoticeTime)
        // The socket callback may arrive on another thread; posting moves all handling onto the
        // main looper.
        GamebaseWebSocket.getInstance().request(GamebaseWebSocketRequest("launching", payload)) { _, response, error ->
            mainHandler.post { onResponse(response, error, callback) }
        }
    }

    private fun onResponse(response: GamebaseServerResponse?, error: GamebaseException?, callback: GamebaseDataCallback<LaunchingInfo>?) {
        // A failure only reaches the caller. The cache, the timestamp and the schedule stay as
        // they were, so no further periodic check is queued until something calls
        // requestLaunchingInfo again.
        if (response == null) {
            callback?.onCallback(null, error)
            return
        }
        // A reply without a payload becomes an empty object, so every getter of the stored info
        // returns null.
        val info = LaunchingInfo(response.getPayload() ?: JSONObject())
        // This is read before the cache is replaced. It is null on the first reply, so the first
        // status is never reported as a change.
        val previousCode = launchingInfo?.getStatus()?.getCode()
        launchingInfo = info
        updatedAt = SystemClock.elapsedRealtime()
        listeners.forEach { it.onLaunchingInfoUpdate(info) }
        val status = info.getStatus()
        // For example, a previous code of 200 and a new code of 300 calls statusListener once; the
        // same code, or a reply without a status, calls nothing.
        if (previousCode != null && status != null && status.getCode() != previousCode) {
            statusListener.onUpdate(status)
        }
        // Removing first keeps at most one periodic check queued, even when a manual request and a
        // periodic one both succeed.
        mainHandler.removeCallbacks(periodicCheck)
        if (!stopped) mainHandler.postDelayed(periodicCheck, periodMillis)
        // The caller is answered last, after the cache and the listeners are up to date.
        callback?.onCallback(info, null)
    }
}
