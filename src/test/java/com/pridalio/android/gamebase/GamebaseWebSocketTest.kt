/*
 * Drives the GamebaseWebSocket singleton against the local game server. The connect helper
 * initializes it with a URL list and waits on the connect callback, and the request helper sends
 * one API call and waits until its callback has set the reply. The tests cover falling back
 * through the URL list, replies and server errors, the timeout wrapper, server push fan-out and
 * the app key header that appears once launching has run.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.message.GamebaseServerResponse
import com.pridalio.android.gamebase.message.GamebaseWebSocketRequest
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.websocket.requestWithTimeout
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.GameServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GamebaseWebSocketTest {
    private lateinit var server: GameServer
    /**
     * One instance serves every test, and each connect calls initialize again with the new URLs.
     */
    private val webSocket = GamebaseWebSocket.getInstance()
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() = server.stop()

    private fun connect(vararg urls: String): GamebaseException? {
        // A null return means initialize accepted the list; an empty list gets a non-null error
        // instead.
        assertNull(webSocket.initialize(context, urls.toList()))
        val result = TestSupport.Result<Unit>()
        // Adapts the one-argument connect callback to the Result helper, which takes data and
        // error.
        webSocket.connect { result.callback.onCallback(null, it) }
        return result.await("connect").error
    }

    private fun request(api: String): Triple<String?, GamebaseServerResponse?, GamebaseException?> {
        val request = GamebaseWebSocketRequest(api, JSONObject())
        var reply: Triple<String?, GamebaseServerResponse?, GamebaseException?>? = null
        webSocket.request(request) { session, response, error -> reply = Triple(session, response, error) }
        TestSupport.await(api) { reply != null }
        // Every reply must echo the request id, which ties it to the request that was sent.
        return reply!!.also { it.second?.let { response -> assertEquals(request.id, response.id) } }
    }

    @Test
    fun connectTriesTheUrlsInOrder() {
        assertNotNull(webSocket.initialize(context, emptyList()))
        // The refused URL fails first and the server URL then succeeds, so connect moves on to the
        // next URL; with only a refused URL it ends in SOCKET_NOT_CONNECTED.
        assertNull(connect(TestSupport.refusedUrl(), server.url))
        assertTrue(webSocket.isConnected)
        webSocket.disconnect()
        assertFalse(webSocket.isConnected)
        assertEquals(GamebaseError.SOCKET_NOT_CONNECTED, connect(TestSupport.refusedUrl())?.code)
        assertFalse(webSocket.isConnected)
    }

    @Test
    fun requestGetsItsReplyOrTheErrorOrATimeout() {
        connect(server.url)
        val (session, response, error) = request("imageNotice")
        assertNotNull(session)
        assertNull(error)
        assertEquals(2, response!!.payload.getJSONArray("pageList").length())
        // An unknown API still gets a reply, and its error code is the server's UNKNOWN_API.
        assertEquals(GameServer.UNKNOWN_API, request("no.such.api").third?.code)

        val timedOut = runBlocking {
            // A 50 ms limit wraps a sender that never returns, so the wrapper gives an Either
            // whose left side holds SOCKET_RESPONSE_TIMEOUT.
            requestWithTimeout().invoke(50L) { _, _ -> awaitCancellation() }.invoke(null, GamebaseWebSocketRequest("launching", null))
        }
        assertEquals(GamebaseError.SOCKET_RESPONSE_TIMEOUT, timedOut.leftOrNull()?.code)
    }

    @Test
    fun serverPushReachesEventBusAndListener() {
        val pushes = CopyOnWriteArrayList<ServerPushData>()
        val messages = CopyOnWriteArrayList<GamebaseServerResponse>()
        // Both sinks are set before connect, so the push sent right after connecting reaches them.
        ServerPushEventBus.getInstance().addListener { pushes.add(it) }
        webSocket.setListener { messages.add(it) }
        connect(server.url)
        // One appKickout push gives two event-bus items, first a non-persistent
        // appKickoutMessageReceived and then appKickout with its persistent flag and gpid, plus
        // one raw message for the listener.
        server.broadcast(JSONObject().put("eventName", "appKickout").put("gpid", "g-1").put("persistent", true).toString())
        TestSupport.await("push") { pushes.size == 2 && messages.size == 1 }
        assertEquals(listOf("appKickoutMessageReceived" to false, "appKickout" to true), pushes.map { it.eventName to it.persistent })
        assertEquals("g-1", pushes[1].gpid)
    }

    @Test
    fun requestsAfterLaunchingCarryTheGamebaseAppKey() {
        TestSupport.initialize(Robolectric.buildActivity(Activity::class.java).setup().get()).await("launching")
        // The launching request itself goes without an appKey header, and the requests after it
        // carry the key that launching returned.
        assertFalse(server.received.last().getJSONObject("header").has("appKey"))
        request("imageNotice")
        assertEquals("gamebase-app-key", server.received.last().getJSONObject("header").getString("appKey"))
    }
}
