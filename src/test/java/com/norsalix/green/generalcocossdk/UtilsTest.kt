/*
 * Drives the Utils calls against Robolectric's shadow services and checks their effects on the
 * device: started intents, vibration, clipboard and shortcuts. A second test plays a missing file
 * as an overlay, then fullscreen, then with no wrapper, and checks which nsdk.video callbacks each
 * path sends and in what order.
 */
package com.norsalix.green.generalcocossdk

import android.content.ClipboardManager
import android.content.Intent
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.media3.ui.PlayerView
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UtilsTest : AppTest() {
    @Test
    fun deviceCallsReachTheDevice() {
        val activity = launch().get()
        val started = shadowOf(activity)
        val url = "https://game.example/news"
        // With || a false canOpenUrl still lets openUrl run, so both are checked to fail while
        // nothing handles the url.
        assertFalse(Utils.canOpenUrl(url) || Utils.openUrl(url))
        handle(activity, url)
        // Once the url is handled, both calls must succeed, and openUrl starts an activity with
        // that url as its data.
        assertTrue(Utils.canOpenUrl(url) && Utils.openUrl(url))
        assertEquals(url, started.nextStartedActivity.dataString)

        // These values must be the same on every call.
        assertEquals(Utils.getTotalMem(), Utils.getTotalMem())
        assertEquals(Utils.getInstallID(), Utils.getInstallID())
        assertEquals(Utils.androidId(), Utils.androidId())
        assertNotNull(Utils.deviceName())
        assertEquals("0", Utils.buildVersion())

        // The strength maps to a duration: 0.5 gives the 500 ms checked below.
        Utils.vibrate(0.5f)
        Utils.copyToClipboard("code-42")
        Utils.share("Play with me", "https://game.example")
        Utils.openSettings()
        Utils.createQuickActions("""[{"id":"shop","title":"Shop"}]""")
        Utils.requestReview()
        Utils.hideApp()
        settledJs()
        assertEquals(500L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        assertEquals("code-42", activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // Drains every started activity in order until the shadow returns null.
        val intents = generateSequence { started.nextStartedActivity }.toList()
        val chooser = intents.first { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text is the message and the link joined by one space, wrapped in a chooser
        // intent.
        assertEquals("Play with me https://game.example", chooser.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(intents.any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
        assertEquals(listOf("shop"), ShortcutManagerCompat.getDynamicShortcuts(activity).map { it.id })
    }

    @Test
    fun videoPlaysOverTheGameAndClosesOnce() {
        val activity = launch().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // true puts the player in an overlay with its own close button, and the missing file makes
        // it report VIDEO_PLAYER_ERROR.
        Utils.playVideo("file:///missing.mp4", true)
        await("overlay") { activity.findViewById<PlayerView>(R.id.player_view) }
        assertNotNull(JSONObject(form("VIDEO_PLAYER_ERROR")["params"]!!).getString("msg"))
        activity.findViewById<View>(R.id.overlay_close_button).performClick()
        assertNull(activity.findViewById<View>(R.id.player_view))
        // Closing the overlay sends didClose before didEnd.
        assertEquals(listOf("nsdk.video.didClose()", "nsdk.video.didEnd()"), settledJs().filter { it.startsWith("nsdk.video") })

        Utils.playVideo("file:///missing.mp4", false)
        // A fullscreen player is a direct child of the content view rather than an overlay.
        val player = await("fullscreen") { (0 until content.childCount).map { content.getChildAt(it) }.firstOrNull { it is PlayerView } }
        val time = SystemClock.uptimeMillis()
        // A tap that ends on the player is reported to JS as didClick.
        player.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 1f, 1f, 0))
        Utils.stopVideo()
        Utils.stopVideo()
        js("nsdk.video.didClick()")
        assertNull(player.parent)
        // One didEnd from the overlay and one from this player: the second stopVideo adds none.
        assertEquals(2, settledJs().count { it == "nsdk.video.didEnd()" })

        Utils.wrapper = null
        // With no wrapper the call can't play and answers didFailToPlay.
        Utils.playVideo("file:///missing.mp4", false)
        js("nsdk.video.didFailToPlay()")
    }
}
