/*
 * Runs ExampleActivity under Robolectric against a GameServer that serves the checked-in data
 * file. It waits for the activity's text to change and then checks the launching status it shows.
 */
package com.pridalio.android.gamebase.example

import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stub.GameServer
import java.io.File

/**
 * Runs the example app under Robolectric against the stand-in game server and prints its screen.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {
    @Test
    fun runExample() {
        val server = GameServer.launch(0, File("stubs/game-server.json"))
        // The property has to be set before the activity is built, because onCreate starts
        // initialization at once.
        System.setProperty(GamebaseCore.GSLB_URL_PROPERTY, server.url)
        try {
            val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
            TestSupport.await("launching") { activity.statusView.text.toString() != "Launching..." }
            println("Example screen: ${activity.statusView.text}")
            assertEquals("Launching status: 200 Playable", activity.statusView.text.toString())
        } finally {
            // Stopping in finally frees the port even when the wait or the assertion fails.
            server.stop()
        }
    }
}
