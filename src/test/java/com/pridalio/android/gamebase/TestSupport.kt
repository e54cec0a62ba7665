/*
 * Test helpers that run the GameServer from the stubs folder for Gamebase tests and wait for
 * asynchronous results. startServer copies JSON data into a temporary file, launches the server on
 * it and points the GSLB URL system property at the server, so a later initialize call goes there.
 * The server reads that file again on every request, so writeData can change later answers while
 * the server keeps running. await and settle drive the Robolectric main looper so that callbacks
 * posted to it run, and Result records what a callback received.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.os.Looper
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stub.GameServer
import java.io.File
import java.net.ServerSocket

/** Starts the stand-in game server for a test and waits on results posted to the main looper. */
internal object TestSupport {
    /**
     * Only startServer sets this, so calling writeData before startServer throws
     * UninitializedPropertyAccessException; each startServer call points it at a new temporary
     * file.
     */
    private lateinit var dataFile: File

    /**
     * The path is resolved against the working directory, so tests must run from the project root.
     */
    fun defaultData() = JSONObject(File("stubs/game-server.json").readText())

    /** Starts the server on a free port of 127.0.0.1 and points gamebase.gslb.url at it. */
    fun startServer(data: JSONObject = defaultData()): GameServer {
        dataFile = File.createTempFile("game-server", ".json")
        writeData(data)
        // Port 0 lets the server take a free port, and the URL is read after launch so it carries
        // the port actually bound.
        return GameServer.launch(0, dataFile).also { System.setProperty(GamebaseCore.GSLB_URL_PROPERTY, it.url) }
    }

    fun writeData(data: JSONObject) = dataFile.writeText(data.toString())

    /** A ws:// URL on which nothing listens. */
    fun refusedUrl() = ServerSocket(0).use { "ws://127.0.0.1:${it.localPort}" }

    /**
     * The condition is checked before each idle, so one that is already true returns at once;
     * otherwise it gives up after 1000 rounds of 10 ms sleep, about ten seconds plus idle time.
     */
    fun await(what: String, condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /** Lets a request that should not happen have its chance to reach the server. */
    fun settle() = repeat(30) {
        // Thirty rounds of idling and 10 ms sleeps give about 300 ms.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    fun launchingRequests(server: GameServer) = server.received.filter { it.getString("api") == "launching" }

    class Result<T> {
        /**
         * data and error are assigned before this volatile write, so a thread that sees done as
         * true also sees both of them.
         */
        @Volatile
        var done = false
        var data: T? = null
        var error: GamebaseException? = null
        val callback = GamebaseDataCallback<T> { data, error ->
            this.data = data
            this.error = error
            done = true
        }

        /**
         * The call with a trailing lambda goes to TestSupport.await, and apply returns this Result
         * so its fields can be read right after waiting.
         */
        fun await(what: String) = apply { await(what) { done } }
    }

    /**
     * The Result is returned before launching finishes, so the caller must await it before reading
     * data or error.
     */
    fun initialize(activity: Activity, appVersion: String = "1.0.0", popups: Boolean = false) = Result<LaunchingInfo>().also {
        val configuration = GamebaseConfiguration.newBuilder("test-app", appVersion).enablePopup(popups).build()
        GamebaseCore.getInstance().initialize(activity, configuration, it.callback)
    }
}
