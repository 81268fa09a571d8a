/*
 * Checks that Firebase calls from JS reach the SDKs by reading what those SDKs write on disk:
 * Analytics rows in its local SQLite store, and a Crashlytics event file under open-sessions.
 * stored polls until a row of the given type contains the text, because the writes happen in the
 * background.
 */
package com.norsalix.green.generalcocossdk

import android.database.sqlite.SQLiteDatabase
import com.norsalix.green.generalcocossdk.jsb.nativecall.FireBase
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseTest : AppTest() {
    @Test
    fun analyticsKeepsTheGamesEventsAndCrashlyticsItsCrashes() {
        val activity = launch().get()
        FireBase.setUserId("player-12")
        FireBase.logEvent("level_start", """{"level":3,"mode":"hard"}""")
        FireBase.logEvent("app_open", null)
        FireBase.logCrash("boom", "Game.js")
        // Analytics' local store (its service has no binder here); type 0 is an event, 1 a user property.
        val db = activity.getDatabasePath("google_app_measurement_local.db")
        fun stored(type: Int, text: String) = await(text) {
            // The database may not exist until Analytics first writes, so a missing file just
            // means waiting longer.
            if (!db.exists()) null else SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use {
                // Entries are blobs read as ISO-8859-1, which maps each byte to one char, so a
                // text search works on the raw bytes.
                it.rawQuery("select entry from messages where type = ?", arrayOf("$type")).use { c ->
                    generateSequence { if (c.moveToNext()) String(c.getBlob(0), Charsets.ISO_8859_1) else null }.firstOrNull { text in it }
                }
            }
        }
        val event = stored(0, "level_start")
        // The parameter names and values must be stored along with the event.
        listOf("level", "mode", "hard").forEach { assertTrue(it, it in event) }
        stored(0, "app_open")
        stored(1, "player-12")
        // The crash is found by its reason inside an event file in an open-sessions folder.
        await("crash") { activity.filesDir.walk().firstOrNull { "open-sessions" in it.path && it.name.startsWith("event") && "\"reason\":\"boom\"" in it.readText() } }
    }
}
