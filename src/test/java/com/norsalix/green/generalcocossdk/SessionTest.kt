/*
 * Checks the Logger bridge against the shared tracker server. Custom events and activities arrive
 * as forms that carry session fields, and native events keep their params as JSON text. The
 * session count survives relaunches, malformed input posts nothing, and a failed POST is reported
 * as a LOG_ACTIVITY_ERROR form.
 */
package com.norsalix.green.generalcocossdk

import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTest() {
    @Test
    fun eventsReachTheTrackerWithTheSessionFields() {
        launch()
        // launchId stays -1 until the launch has been registered.
        val launchId = await("launch id") { Logger.launchId.takeIf { it > -1 } }

        Logger.logCustomEvent("""{"event":"GAME","client_time":"42","score":7}""")
        val game = form("GAME")
        listOf("install_id", "appsflyer_id", "os", "device").forEach { assertNotNull(it, game[it]) }
        // The first custom event of this run carries a param_n of 1.
        assertEquals("1", game["param_n"])
        assertEquals("42", game["client_time"])
        assertEquals("7", game["score"])
        // Each tracker form carries the launch id that Logger holds.
        assertEquals("$launchId", game["launch_id"])

        SdkActivity.sendCustomEvent("FROM_NATIVE", JSONObject().put("a", 1))
        // Params sent from native code arrive as one JSON string under params.
        assertEquals("""{"a":1}""", form("FROM_NATIVE")["params"])

        // logActivity posts to the URL it is given, so this form arrives on the /activity path.
        Logger.logActivity("""{"event":"LEVEL","level":3}""", "http://127.0.0.1:18765/activity")
        val activity = form("LEVEL")
        assertEquals("/activity", activity.path)
        assertEquals("1", activity["session_num"])
        assertEquals("3", activity["level"])
    }

    @Test
    fun sessionCountSurvivesARestart() {
        // Runs a full lifecycle and then launches again, and the increment that follows must bring
        // the count to 2.
        launch().pause().stop().destroy()
        launch()
        Logger.incrementSession()
        await("second session") { Logger.sessionCount.takeIf { it == 2 } }
        launch()
        // A third launch must read the stored count of 2 back rather than start over.
        assertEquals(2, Logger.sessionCount)
    }

    @Test
    fun malformedJsonSendsNothingAndAFailedPostIsReported() {
        launch()
        Logger.logCustomEvent("{not json")
        // The POST to this address is expected to fail and be reported.
        Logger.logActivity("{}", "http://127.0.0.1:1/down")
        // The 40 s wait gives the failing POST time to end before its error is sent.
        val error = await("LOG_ACTIVITY_ERROR", 40000) { server.forms.firstOrNull { it["event"] == "LOG_ACTIVITY_ERROR" } }
        assertNotNull(JSONObject(error["params"]!!).getString("msg"))
        // No form lacks an event name, which shows that the malformed custom event sent nothing.
        assertNull(server.forms.firstOrNull { it["event"] == null })
    }
}
