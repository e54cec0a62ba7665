/*
 * Exercises LaunchingManager's status flow against the local server. setStatus rewrites the
 * server's launching data before an initialize or a later check, and showingDialog with click
 * drives the popups that a notice, a blocking status or an unknown version raises. The tests cover
 * the order of notice and status popups, the no-popup path with the getters answering from the
 * last info, the update popup path, timed re-checks that stop in the background, and a new
 * launching request when the logged-in user changes.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.config.PreferenceKeys
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.launchinglistener.LaunchingFailedListener
import com.pridalio.android.gamebase.observer.ObserverMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stub.GameServer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LaunchingManagerTest {
    private lateinit var server: GameServer
    private val launching = LaunchingManager.getInstance()

    @Before
    fun setUp() {
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun setStatus(code: Int, message: String, change: (JSONObject) -> Unit = {}) {
        val data = TestSupport.defaultData()
        // The status object replaces the default one, and change then edits the launching object,
        // for example to add appTypeCode or a notice.
        data.getJSONObject("launching").put("status", JSONObject().put("code", code).put("message", message)).also(change)
        TestSupport.writeData(data)
    }

    private fun showingDialog(): AlertDialog {
        // Popups appear asynchronously, so the helper polls until the latest AlertDialog is
        // showing.
        TestSupport.await("popup") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        // Idling the main looper runs the work the click posted, such as opening the next dialog,
        // before the test looks again.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startLaunchingShowsNoticeThenBlockingStatusThenCallsBack() {
        // Status 300 with a notice: the notice popup comes first, and the maintenance popup only
        // after the notice is confirmed.
        setStatus(300, "Maintenance") {
            it.put("appTypeCode", "SANDBOX")
            it.put("notice", JSONObject().put("title", "Notice").put("message", "Read me").put("url", "http://127.0.0.1/notice").put("time", 1000))
        }
        val result = TestSupport.initialize(Robolectric.buildActivity(Activity::class.java).setup().get(), popups = true)
        val notice = showingDialog()
        assertEquals("Read me", shadowOf(notice).message)
        // The SANDBOX app type also shows a toast while the notice is up.
        assertEquals("Sandbox environment...", ShadowToast.getTextOfLatestToast())
        notice.click(DialogInterface.BUTTON_POSITIVE)
        val status = showingDialog()
        assertNotSame(notice, status)
        assertEquals("Maintenance", shadowOf(status).message)
        // The initialize callback is held until the blocking status popup is closed.
        assertFalse(result.done)
        status.click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(result.done)
        assertEquals(300, result.data!!.status.code)
        assertTrue(launching.isSandbox)

        // Confirming the notice stores the time it was checked, and the next launching request
        // sends that same value back.
        val saved = PreferencesUtil.getLong(PreferenceKeys.LAUNCHING_LAST_CHECKED_NOTICE_TIME, 0L)
        assertTrue(saved > 0)
        // Calling onEnterForeground directly triggers a second launching request.
        launching.onEnterForeground()
        TestSupport.await("refresh") { TestSupport.launchingRequests(server).size == 2 }
        assertEquals(saved, TestSupport.launchingRequests(server).last().getJSONObject("payload").getLong("lastCheckedNoticeTime"))
    }

    @Test
    fun popupsDisabledCallBackAtOnceAndGettersAnswerFromLastInfo() {
        setStatus(300, "Maintenance")
        val result = TestSupport.initialize(Robolectric.buildActivity(Activity::class.java).setup().get()).await("launching")
        assertEquals(300, result.data!!.status.code)
        // Without popups enabled no dialog shows, even for status 300, and the callback has
        // already fired.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(300, launching.launchingStatusCode)
        assertEquals("Maintenance", launching.launchingStatus.message)
        // With no SANDBOX app type written, isSandbox is false.
        assertFalse(launching.isSandbox)
        assertEquals("push-app-key", launching.getAppKey("push"))
    }

    @Test
    fun unknownAppVersionFailsThroughTheUpdatePopup() {
        val failures = CopyOnWriteArrayList<GamebaseException>()
        // The listener hears UNREGISTERED_CLIENT_VERSION by the time the update popup shows, well
        // before the initialize callback.
        launching.addListener(LaunchingFailedListener { failures.add(it) })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val result = TestSupport.initialize(activity, appVersion = "0.9.0", popups = true)
        val update = showingDialog()
        assertEquals(GamebaseError.UNREGISTERED_CLIENT_VERSION, failures.single().code)
        update.click(DialogInterface.BUTTON_POSITIVE)
        // Confirming the popup starts the install page for a result, and initialize stays pending
        // until that result comes back.
        val installPage = shadowOf(activity).nextStartedActivityForResult
        assertEquals("http://127.0.0.1/install", installPage.intent.dataString)
        assertFalse(result.done)
        // Passing the cancelled result back ends initialize with the version error and leaves the
        // core uninitialized.
        GamebaseCore.getInstance().onActivityResult(installPage.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(GamebaseError.UNREGISTERED_CLIENT_VERSION, result.error?.code)
        assertFalse(GamebaseCore.getInstance().isInitialized)
    }

    @Test
    fun laterChecksPublishStatusChangesUntilBackground() {
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        TestSupport.initialize(controller.get()).await("launching")
        val messages = CopyOnWriteArrayList<ObserverMessage>()
        ObserverManager.getInstance().addObserver { messages.add(it) }
        setStatus(300, "Maintenance")
        val statuses = CopyOnWriteArrayList<LaunchingStatus>()
        // Right after launching, the check answers the last info, 200, without a new request, even
        // though the server now holds 300.
        launching.requestLaunchingStatusIfNeedUpdate { status, _ -> statuses.add(status) }
        assertEquals(listOf(200), statuses.map { it.code })
        assertEquals(1, TestSupport.launchingRequests(server).size)

        // After 31 s of looper time the next check asks the server, gets 300 and publishes the
        // changed status to observers as a launching message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        launching.requestLaunchingStatusIfNeedUpdate { status, _ -> statuses.add(status) }
        TestSupport.await("status") { statuses.size == 2 }
        assertEquals(300, statuses[1].code)
        assertEquals(listOf("launching" to 300), messages.map { it.type to it.data["code"] })

        // A further 121 s fires a periodic check on its own, making the third request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        TestSupport.await("periodic check") { TestSupport.launchingRequests(server).size == 3 }
        // start() brings the activity to the foreground, which sends the fourth request, and
        // stop() then puts the app in the background.
        controller.start().stop()
        TestSupport.await("foreground refresh") { TestSupport.launchingRequests(server).size == 4 }
        // Five minutes in the background send no request, so the periodic checks stop while the
        // app is in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        TestSupport.settle()
        assertEquals(4, TestSupport.launchingRequests(server).size)
    }

    @Test
    fun newAuthTokenAsksAgainWhenThePreviousHadAUser() {
        TestSupport.initialize(Robolectric.buildActivity(Activity::class.java).setup().get()).await("launching")
        // The first token after launching sends no request, as the count of 1 shows; the second,
        // replacing a token that had a user, sends one with the new user id and access token.
        GamebaseAuthManager.getInstance().setAuthToken(AuthToken("user-1", "token-1"))
        TestSupport.settle()
        assertEquals(1, TestSupport.launchingRequests(server).size)
        GamebaseAuthManager.getInstance().setAuthToken(AuthToken("user-2", "token-2"))
        TestSupport.await("request") { TestSupport.launchingRequests(server).size == 2 }
        val payload = TestSupport.launchingRequests(server).last().getJSONObject("payload")
        assertEquals("user-2", payload.getString("userId"))
        assertEquals("token-2", payload.getString("accessToken"))
    }
}
