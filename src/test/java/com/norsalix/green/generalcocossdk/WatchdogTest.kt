/*
 * Checks that a stalled main thread is kept in preferences under ANR_DETECTED, sent to the tracker
 * on the next launch together with a stack that shows the stall, and then cleared so it goes out
 * only once. A second test checks that a busy main thread stores nothing and that the watchdog
 * releases its wrapper when the activity is destroyed.
 */
package com.norsalix.green.generalcocossdk

import androidx.preference.PreferenceManager
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchdogTest : AppTest() {
    @Test
    fun aMainThreadStallIsSentAsAnrDetectedOnTheNextStartOnce() {
        val activity = launch().get()
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        Watchdog.initWatchDog(1, 1)
        settledJs()
        // The main looper runs nothing while the test thread sleeps: a stall.
        Thread.sleep(3000)
        // The stall is only stored here; nothing is sent until the next launch.
        await("stored stall") { preferences.getString("ANR_DETECTED", null) }

        launch()
        val err = JSONObject(form("ANR_DETECTED")["params"]!!).getString("err")
        // The error text names ANRError and carries the main thread's stack, which shows
        // Thread.sleep.
        assertTrue(err, err.contains("ANRError") && err.contains("Thread.sleep"))
        assertNull(preferences.getString("ANR_DETECTED", null))
        // A later launch must not send the stall again; the LATER form marks when the count can be
        // read.
        launch()
        SdkActivity.sendCustomEvent("LATER")
        form("LATER")
        assertEquals(1, server.forms.count { it["event"] == "ANR_DETECTED" })
    }

    @Test
    fun noStallSendsNothingAndTheWatchdogStopsWithTheActivity() {
        val controller = launch()
        Watchdog.initWatchDog(1, 1)
        settledJs()
        val end = System.currentTimeMillis() + 2500
        // Keeps the main thread answering for 2.5 seconds, longer than the stall above lasted.
        while (System.currentTimeMillis() < end) settledJs()
        assertNull(PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("ANR_DETECTED", null))
        controller.pause().stop().destroy()
        assertNull(Watchdog.wrapper)
    }
}
