/*
 * Shows a one-time consent overlay with a title, a body, one button per link and a final OK
 * button. Acceptance is stored in default shared preferences under "gdpr_showed". show skips the
 * overlay when that flag is set or the activity is finishing, and goes straight to the dismiss
 * path instead. The dismiss path runs the onDismiss callback at most once but reports success to
 * GdprEvents on every run.
 */
package app.gdpr

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.events.GdprEvents
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.R
import com.safedk.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class GdprDialog(activity: Activity, private var onDismiss: Runnable?): BaseWrapper(activity), GdprBridge {

    /**
     * A null url, "[]" or text that is not a valid ActionData array all give an empty list, so
     * only the OK button is shown.
     */
    override suspend fun show(title: String, body: String, url: String?) =
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("gdpr_showed", false)) {
            dismissDialog()
        } else {
            val links = url?.let {
                withContext(Dispatchers.IO) {
                    try {
                        Json.decodeFromString<List<ActionData>>(it)
                    } catch (e: Exception) {
                        null
                    }
                }
            } ?: emptyList()
            // This is checked after the decode suspends. A finishing activity gets the dismiss
            // path with no overlay, and the flag is not written.
            if (activity.isFinishing) {
                dismissDialog()
            } else {
                showDialog(title, body, links)
            }
        }

    /**
     * Unlike OK, this neither writes the flag nor removes an overlay that is already showing.
     */
    override fun dismiss() {
        dismissDialog()
    }

    private fun saveGdprShown() {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(activity)
        with (sharedPref.edit()) {
            putBoolean("gdpr_showed", true)
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            apply()
        }
    }

    private fun dismissDialog() {
        onDismiss?.run()
        // Clearing the callback means a later dismiss or OK press cannot run it a second time.
        onDismiss = null
        GdprEvents.instance.onSuccess()
    }

    private fun createButton(text: String): View =
        activity.layoutInflater.inflate(R.layout.gdpr_button, null).apply {
            findViewById<TextView>(R.id.gdpr_button_text).text = text
        }

    private fun showDialog(title: String, body: String, links: List<ActionData>) {
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.gdpr_dialog, null)

        view.findViewById<TextView>(R.id.gdpr_title).text = title
        view.findViewById<TextView>(R.id.gdpr_body).text = body

        val buttonsLayout = view.findViewById<LinearLayout>(R.id.gdpr_buttons)

        // Link buttons appear in list order, and OK is always added after them.
        links.forEach {
            buttonsLayout.addView(
                createButton(it.title).apply {
                    setOnClickListener { view -> openLink(it, this@GdprDialog, view) }
                }
            )
        }

        buttonsLayout.addView(
            createButton("OK").apply {
                // The accept handler is given the whole inflated dialog view, so it removes the
                // entire overlay and not only the button.
                setOnClickListener { clickedView ->
                    onAcceptClicked(this@GdprDialog, view, clickedView)
                }
            }
        )

        // addContentView places the dialog on top of the activity's existing content and makes it
        // fill the window.
        activity.addContentView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    companion object {

        private fun openLink(action: ActionData, dialog: GdprDialog, view: View) {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(action.url))

            // The launch is tried only when some activity can handle the view intent. A throwable
            // from starting it is ignored, and the dialog stays open.
            if (webIntent.resolveActivity(dialog.activity.packageManager) != null) {
                try {
                    safedkStartActivity(dialog.activity, webIntent)
                } catch (e: Throwable) { }
            }
        }

        private fun onAcceptClicked(dialog: GdprDialog, view: View, clickedView: View) {
            // The flag is saved before the dismiss path runs, and the overlay is removed last.
            dialog.saveGdprShown()
            dialog.dismissDialog()
            (view.parent as ViewGroup).removeView(view)
        }

        // Logs the call through SafeDK before starting the activity.
        @JvmStatic
        fun safedkStartActivity(activity: Activity, intent: Intent?) {
            // The log line is written even when intent is null and nothing is started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }

}
