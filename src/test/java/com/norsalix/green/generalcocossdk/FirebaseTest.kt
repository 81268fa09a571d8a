package com.norsalix.green.generalcocossdk

import com.google.firebase.FirebaseApp
import com.norsalix.green.generalcocossdk.jsb.nativecall.FireBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseTest : AppTest() {
    @Test
    fun firebaseStartsFromSettingsAndTakesTheGamesCalls() {
        val activity = launch().get()
        assertEquals(activity.getString(R.string.google_app_id), FirebaseApp.getInstance().options.applicationId)
        FireBase.logEvent("level_up", """{"level":2}""")
        FireBase.logEvent("opened", "{oops")
        FireBase.setUserId("player-1")
        FireBase.logCrash("boom", "Game.js")
        settledJs()
    }
}
