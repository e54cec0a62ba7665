/*
 * Each test begins with a fresh server, a launched core and user-1 logged in, all done in setUp in
 * that order. The dialog tests poll until the latest dialog is showing and then reach the WebView
 * inside it to check what it loaded and how it handles links. The push tests turn each callback
 * API into a Result that they await. The server keeps records per user id, which the analytics
 * test reads back.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.view.ViewGroup
import android.webkit.WebView
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.contact.ContactConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.GameServer
import java.util.concurrent.CopyOnWriteArrayList

/** Analytics, contact, image notice and push, through their wrappers after initialize. */
@RunWith(RobolectricTestRunner::class)
class ModulesTest {
    private lateinit var server: GameServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TestSupport.initialize(activity).await("launching")
        // user-1 is the id that shows up in the analytics records, the contact URL and the push
        // token.
        GamebaseAuthManager.getInstance().setAuthToken(AuthToken("user-1", "token-1"))
    }

    @After
    fun tearDown() = server.stop()

    private fun showingDialog(): Dialog {
        TestSupport.await("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * The page is taken as the first child of the dialog's content view, and the cast fails unless
     * that child is a WebView.
     */
    private fun Dialog.webView() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

    @Test
    fun analyticsReachTheServerWithTheUser() {
        // After the null call, the wait below is for exactly two user-1 records, one per API,
        // matched by their api field.
        GamebaseCoreAnalyticsStaticWrapper.setGameUserData(null)
        GamebaseCoreAnalyticsStaticWrapper.setGameUserData(GameUserData(10, "channel-1", "character-1"))
        GamebaseCoreAnalyticsStaticWrapper.traceLevelUp(LevelUpData(11, 1234L))
        TestSupport.await("analytics") { (server.records["user-1"]?.length() ?: 0) == 2 }
        val records = (0 until 2).map { server.records["user-1"]!!.getJSONObject(it) }.associateBy { it.getString("api") }
        assertEquals("character-1", records["analytics.gameUserData"]!!.getJSONObject("payload").getString("characterId"))
        assertEquals(1234L, records["analytics.levelUp"]!!.getJSONObject("payload").getLong("levelUpTime"))
    }

    @Test
    fun contactUrlAndPage() {
        // Set before the request so the lang parameter follows it; the URL joins the additional
        // path, the logged-in user id, the configured user name and the language.
        GamebaseCoreLanguageStaticWrapper.displayLanguageCode = "ko"
        val configuration = ContactConfiguration.newBuilder().setUserName("Kim").setAdditionalURL("/faq").build()
        var url: String? = null
        GamebaseCoreContactStaticWrapper.requestContactURL(configuration) { contactUrl, _ -> url = contactUrl }
        assertEquals("http://127.0.0.1/contact/faq?userId=user-1&userName=Kim&lang=ko", url)

        val closed = TestSupport.Result<Unit>()
        // The close callback fires only once the page dialog is dismissed.
        GamebaseCoreContactStaticWrapper.openContact(activity, configuration) { closed.callback.onCallback(null, it) }
        val page = showingDialog()
        assertEquals(url, shadowOf(page.webView()).lastLoadedUrl)
        assertFalse(closed.done)
        page.dismiss()
        assertNull(closed.await("close").error)

        var error: GamebaseException? = null
        // A null activity is refused through the callback with INVALID_PARAMETER.
        GamebaseCoreContactStaticWrapper.openContact(null, configuration) { error = it }
        assertEquals(GamebaseError.INVALID_PARAMETER, error?.code)
    }

    @Test
    fun imageNoticesShowOneAfterAnother() {
        val closed = TestSupport.Result<Unit>()
        val events = CopyOnWriteArrayList<String>()
        // The close callback fires once, after the notices are done, and the event callback fires
        // for each link in the app's event scheme that a page tries to load.
        GamebaseCoreImageNoticeStaticWrapper.requestImageNoticeInfo(activity, null,
            { closed.callback.onCallback(null, it) }, { event, _ -> events.add(event) })
        val first = showingDialog()
        assertEquals("http://127.0.0.1/image-notice/1", shadowOf(first.webView()).lastLoadedUrl)
        // The WebViewClient catches the event-scheme link and returns true, and the raw URL is
        // passed on to the event callback.
        assertTrue(shadowOf(first.webView()).webViewClient.shouldOverrideUrlLoading(first.webView(), "gamebase://event?id=1"))
        assertEquals(listOf("gamebase://event?id=1"), events)
        // Dismissing one notice opens the next one.
        first.dismiss()
        val second = showingDialog()
        assertEquals("http://127.0.0.1/image-notice/2", shadowOf(second.webView()).lastLoadedUrl)
        assertFalse(closed.done)
        // closeImageNotices ends the sequence, hides the notice still showing and fires the close
        // callback with no error.
        GamebaseCoreImageNoticeStaticWrapper.closeImageNotices(activity)
        assertNull(closed.await("close").error)
        assertFalse(second.isShowing)
    }

    /**
     * Hands a fresh Result's callback to the call and waits for it to answer.
     */
    private fun <T> pushResult(call: (GamebaseDataCallback<T>) -> Unit) = TestSupport.Result<T>().also { call(it.callback) }.await("push")

    @Test
    fun pushRegistersAndGivesTheTokenAndConfigurationBack() {
        val configuration = PushConfiguration(true, true, false)
        assertNull(pushResult<Unit> { cb -> PushApi.initializePush(activity, configuration) { cb.onCallback(null, it) } }.error)
        val token = pushResult<GamebasePushTokenInfo> { PushApi.requestPushToken(activity, it) }.data!!
        assertEquals("stub", token.pushType)
        assertTrue(token.token.isNotEmpty())
        assertEquals("user-1", token.userId)
        // The token info echoes the agreement given to initializePush, and getPushConfiguration
        // answers an equal value.
        assertEquals(configuration, token.agreement)
        assertEquals(configuration, pushResult<PushConfiguration> { PushApi.getPushConfiguration(activity, it) }.data)
    }

    @Test
    fun notificationOptionsAndOsPermission() {
        // With no options set yet, the default options come back.
        assertEquals(GamebaseNotificationOptions(), PushApi.getNotificationOptions(activity))
        val options = GamebaseNotificationOptions(true, false, false)
        pushResult<Unit> { cb -> PushApi.initializePushWithOptions(activity, PushConfiguration(true, false, false), options) { cb.onCallback(null, it) } }
        assertEquals(options, PushApi.getNotificationOptions(activity))

        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // isPushEnabled follows the OS notification setting held by the shadow
        // NotificationManager.
        notifications.setNotificationsEnabled(false)
        assertEquals(false, pushResult<Boolean> { PushApi.isPushEnabled(activity, it) }.data)
        notifications.setNotificationsEnabled(true)
        assertEquals(true, pushResult<Boolean> { PushApi.isPushEnabled(activity, it) }.data)
    }

    @Test
    fun pushNeedsALoggedInAndRegisteredUser() {
        // A token with no user id counts as logged out, so push answers NOT_LOGGED_IN.
        GamebaseAuthManager.getInstance().setAuthToken(AuthToken(null, null))
        assertEquals(GamebaseError.NOT_LOGGED_IN, pushResult<PushConfiguration> { PushApi.getPushConfiguration(activity, it) }.error?.code)
        GamebaseAuthManager.getInstance().setAuthToken(AuthToken("never-registered", "token"))
        // A user the push server never registered gets the server's NOT_REGISTERED code back.
        assertEquals(GameServer.NOT_REGISTERED, pushResult<GamebasePushTokenInfo> { PushApi.requestPushToken(activity, it) }.error?.code)
    }
}
