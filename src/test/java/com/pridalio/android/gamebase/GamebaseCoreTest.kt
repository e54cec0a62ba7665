/*
 * Checks the core start-up path under Robolectric. Each test gets its own local game server from
 * setUp, builds an Activity, runs initialize through TestSupport and waits on the result. The
 * tests then read back what the singletons report or hand on: the launching info, the display
 * language, lifecycle events, debug log lines under each log policy, the network state and
 * published observer messages. The probe of the APIs before any initialize expects NOT_INITIALIZED
 * errors, nulls, zero and -1 rather than exceptions, except for isSandbox.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.base.AppLifecycle
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import stub.GameServer
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/** The start and the base parts it joins. beforeInitialize runs first, in a JVM of its own. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class GamebaseCoreTest {
    /**
     * Assigned fresh in setUp and stopped in tearDown, so no test may use a server past its own
     * end.
     */
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun beforeInitializeApisRefuseOrAnswerNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var error: GamebaseException? = null
        // Both contact calls report through their callback, and error is read right after each
        // call, so these calls must answer before they return.
        GamebaseCoreContactStaticWrapper.requestContactURL(null) { _, e -> error = e }
        assertEquals(GamebaseError.NOT_INITIALIZED, error?.code)
        GamebaseCoreContactStaticWrapper.openContact(activity, null) { e -> error = e }
        assertEquals(GamebaseError.NOT_INITIALIZED, error?.code)
        // Cleared so the image notice check cannot pass on the error left over from openContact.
        error = null
        GamebaseCoreImageNoticeStaticWrapper.requestImageNoticeInfo(activity, null, { e -> error = e }, null)
        assertEquals(GamebaseError.NOT_INITIALIZED, error?.code)
        // setGameUserData has no callback, so the only sign of refusal is a log line under the
        // wrapper's tag, which ShadowLog captures.
        GamebaseCoreAnalyticsStaticWrapper.setGameUserData(GameUserData(1, "channel", "character"))
        assertTrue(ShadowLog.getLogsForTag("GamebaseCoreAnalyticsStaticWrapper").any { it.msg.contains("not initialized") })
        assertNull(GamebaseCoreLanguageStaticWrapper.displayLanguageCode)

        // With no launching info yet the getters fall back to null info and status, status code 0
        // and no app key, while isSandbox throws IllegalStateException instead.
        val launching = LaunchingManager.getInstance()
        assertNull(launching.launchingInfo)
        assertNull(launching.launchingStatus)
        assertEquals(0, launching.launchingStatusCode)
        assertNull(launching.getAppKey("push"))
        assertThrows(IllegalStateException::class.java) { launching.isSandbox }

        val network = NetworkStatusManager.getInstance()
        assertEquals(-1, network.networkType)
        assertNull(network.networkName)
        assertFalse(network.isNetworkConnected)
    }

    @Test
    fun initializeAgainstStandInServerGivesLaunchingInfo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // await blocks on the initialize callback; status 200 is the normal launching answer,
        // while LaunchingManagerTest writes 300 to reach the maintenance path.
        val result = TestSupport.initialize(activity).await("launching")
        assertNull(result.error)
        assertEquals(200, result.data!!.status.code)
        assertTrue(GamebaseCore.getInstance().isInitialized)
        // The server keeps every launching request, and the payload of the last one must carry the
        // app id test-app that initialize sent.
        assertEquals("test-app", TestSupport.launchingRequests(server).last().getJSONObject("payload").getString("appId"))

        // With no language set, the wrapper answers the JVM default locale's language, and a value
        // set afterwards replaces it.
        assertEquals(Locale.getDefault().language, GamebaseCoreLanguageStaticWrapper.displayLanguageCode)
        GamebaseCoreLanguageStaticWrapper.displayLanguageCode = "ko"
        assertEquals("ko", GamebaseCoreLanguageStaticWrapper.displayLanguageCode)
    }

    @Test
    fun initializeWithUnreachableServerGivesErrorAndStaysUninitialized() {
        // Pointing the GSLB URL property at a refused address makes the socket connect fail, so
        // initialize ends with SOCKET_NOT_CONNECTED and isInitialized stays false.
        System.setProperty(GamebaseCore.GSLB_URL_PROPERTY, TestSupport.refusedUrl())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val result = TestSupport.initialize(activity).await("connect failure")
        assertEquals(GamebaseError.SOCKET_NOT_CONNECTED, result.error?.code)
        assertFalse(GamebaseCore.getInstance().isInitialized)
    }

    @Test
    fun lifecycleTrackerPassesBackgroundAndForeground() {
        // The activity is only created, not started, so the later start().stop().start() gives
        // exactly foreground, background, foreground after the listener is added.
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        TestSupport.initialize(controller.get()).await("launching")
        val events = mutableListOf<String>()
        LifecycleTracker.getInstance().addListener(object : AppLifecycle.AppLifecycleListener {
            override fun onEnterForeground() {
                events.add("foreground")
            }

            override fun onEnterBackground() {
                events.add("background")
            }
        })
        controller.start().stop().start()
        assertEquals(listOf("foreground", "background", "foreground"), events)
    }

    @Test
    fun logPolicyAndDebugModeDecideDebugLines() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Writes a log policy into the server's launching data, initializes again, sets debug
        // mode, then logs one debug line and reports whether ShadowLog caught it.
        fun debugLogged(policy: String, debugMode: Boolean): Boolean {
            val data = TestSupport.defaultData()
            data.getJSONObject("launching").getJSONObject("tcgbForceRemoteSettings").getJSONObject("log").put("policy", policy)
            TestSupport.writeData(data)
            TestSupport.initialize(activity).await("launching")
            GamebaseCoreDebugModeStaticWrapper.isDebugMode = debugMode
            // Cleared after initialize so that probe lines from earlier calls of this helper
            // cannot make the result true.
            ShadowLog.clear()
            Logger.d("LogProbe", "probe")
            return ShadowLog.getLogsForTag("LogProbe").isNotEmpty()
        }
        // The cases: ON logs even without debug mode, OFF stays silent even with it, SDK follows
        // the debug mode flag, and an unknown policy logs nothing.
        assertTrue(debugLogged("ON", false))
        assertFalse(debugLogged("OFF", true))
        assertTrue(debugLogged("SDK", true))
        assertFalse(debugLogged("SDK", false))
        assertFalse(debugLogged("UNKNOWN", false))
    }

    @Test
    fun networkStatusAnswersFromDeviceAndPublishesChanges() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TestSupport.initialize(activity).await("launching")
        val context = RuntimeEnvironment.getApplication()
        // The shadow lets the test set the active network that NetworkStatusManager reads.
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val wifi = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // newInstance takes no type name, so it is set through reflection, and networkName reads
        // it back as WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        connectivity.setActiveNetworkInfo(wifi)
        val network = NetworkStatusManager.getInstance()
        // Type 1 is ConnectivityManager.TYPE_WIFI, the type given to newInstance above.
        assertEquals(1, network.networkType)
        assertEquals("WIFI", network.networkName)
        assertTrue(network.isNetworkConnected)

        // The observer may run on another thread while await polls the list, so a thread-safe list
        // is used.
        val messages = CopyOnWriteArrayList<ObserverMessage>()
        ObserverManager.getInstance().addObserver { messages.add(it) }
        // Clearing the active network and then sending the connectivity broadcast drives the
        // disconnected path: the message carries code -1, the same value networkType gives with no
        // network.
        connectivity.setActiveNetworkInfo(null)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestSupport.await("network message") { messages.isNotEmpty() }
        assertEquals("network", messages[0].type)
        assertEquals(-1, messages[0].data["code"])
        assertEquals("undefined", messages[0].data["message"])
        assertFalse(network.isNetworkConnected)
    }

    @Test
    fun observersAndEventHandlersReceivePublishedMessages() {
        val observers = ObserverManager.getInstance()
        val received = mutableListOf<String>()
        val events = mutableListOf<GamebaseEventMessage>()
        // Registered before publish, the event handler gets the same message as an event in the
        // observerLaunching category.
        GamebaseEventHandlerManager.addEventHandler(GamebaseEventHandler { events.add(it) })
        // A throwing observer comes first, to show that its failure does not stop delivery to the
        // observers after it.
        val failing = Observer { throw IllegalStateException("observer failure") }
        val observer = Observer { received.add("${it.type} ${it.data["code"]} ${it.data["message"]}") }
        val removed = Observer { received.add("removed") }
        observers.addObserver(failing)
        observers.addObserver(observer)
        // The same observer is added twice, yet received holds a single line, so a duplicate add
        // does not double the delivery.
        observers.addObserver(observer)
        observers.addObserver(removed)
        // The removed observer must add nothing, which the exact list below checks.
        observers.removeObserver(removed)

        observers.publish(ObserverData.Builder("launching").code(300).message("Maintenance").build())

        assertEquals(listOf("launching 300 Maintenance"), received)
        assertEquals("observerLaunching", events.single().category)
        val event = JSONObject(events.single().data)
        assertEquals(300, event.getInt("code"))
        assertEquals("Maintenance", event.getString("message"))
        // No extras were set on the builder, and the event JSON carries that as an empty string.
        assertEquals("", event.getString("extras"))
        // Removes every observer so none of them sees messages published after this test.
        observers.removeAllObservers()
    }
}
