/*
 * Checks the notice that the Gdpr bridge shows over the game: a title, a body, one button per link
 * and an OK button. A link button opens its URL, while OK removes the notice, answers onSuccess()
 * and calls the accept callback once. After acceptance, a second show answers onSuccess() without
 * showing anything or calling the callback again.
 */
package com.norsalix.green.generalcocossdk

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.gdpr.GdprDialog
import com.norsalix.green.generalcocossdk.jsb.nativecall.Gdpr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GdprTest : AppTest() {
    @Test
    fun showPutsTheNoticeOverTheGameAndOkAcceptsItOnce() {
        val activity = launch().get()
        var accepted = 0
        Gdpr.wrapper = GdprDialog(activity) { accepted++ }
        // Registers an activity for the link so that clicking it has something to start.
        handle(activity, "https://p.example")

        Gdpr.show("Privacy", "We keep data", """[{"url":"https://p.example","title":"Policy"}]""")
        val title = await("dialog") { activity.findViewById<TextView>(R.id.gdpr_title) }
        assertEquals("Privacy", title.text)
        assertEquals("We keep data", activity.findViewById<TextView>(R.id.gdpr_body).text)
        val buttons = activity.findViewById<LinearLayout>(R.id.gdpr_buttons)
        // Link buttons come first in array order, and OK comes last.
        assertEquals(listOf("Policy", "OK"), (0 until buttons.childCount).map { (buttons.getChildAt(it) as TextView).text })

        buttons.getChildAt(0).performClick()
        assertEquals("https://p.example", shadowOf(activity).nextStartedActivity.dataString)
        buttons.getChildAt(1).performClick()
        assertNull(activity.findViewById<View>(R.id.gdpr_title))
        js("nsdk.gdpr.onSuccess()")

        Gdpr.show("Privacy", "again", null)
        // The second show answers at once, so onSuccess() reaches a count of 2 while no dialog
        // appears.
        await("second answer") { jsCount("nsdk.gdpr.onSuccess()").takeIf { it == 2 } }
        assertNull(activity.findViewById<View>(R.id.gdpr_title))
        assertEquals(1, accepted)
    }

    @Test
    fun malformedLinksGiveOnlyOkAndNoWrapperAnswersAnError() {
        val activity = launch().get()
        Gdpr.show("Privacy", "body", "{bad")
        val buttons = await("dialog") { activity.findViewById<LinearLayout>(R.id.gdpr_buttons) }
        // Links that do not parse leave only the OK button.
        assertEquals(1, buttons.childCount)

        Gdpr.wrapper = null
        Gdpr.show("Privacy", "body", null)
        // With no wrapper, show answers onError( followed by a message.
        js("nsdk.gdpr.onError(")
    }
}
