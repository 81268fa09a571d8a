package cmp

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import org.json.JSONObject

/**
 * Keeps the user's consent for one domain across restarts: the choice, and an identifier that,
 * once stored with lock set, later updates no longer replace.
 */
class CmpWrapper(
    activity: Activity,
    private val domainId: String,
    private val domainUrl: String
) : BaseWrapper(activity) {
    private val preferences = activity.getSharedPreferences("cmp_$domainId", Context.MODE_PRIVATE)

    /**
     * Null until a choice or an identifier has been recorded.
     */
    fun getData(): String? {
        if (!preferences.contains("choice") && !preferences.contains("identifier")) return null
        return JSONObject()
            .put("domainId", domainId)
            .put("domainUrl", domainUrl)
            .put("choice", if (preferences.contains("choice")) preferences.getBoolean("choice", false) else null)
            .put("identifier", preferences.getString("identifier", null))
            .put("locked", preferences.getBoolean("locked", false))
            .toString()
    }

    fun updateChoice(choice: Boolean) {
        preferences.edit(commit = true) { putBoolean("choice", choice) }
    }

    fun updateIdentifier(identifier: String, lock: Boolean) {
        if (preferences.getBoolean("locked", false)) return
        preferences.edit(commit = true) {
            putString("identifier", identifier)
            putBoolean("locked", lock)
        }
    }

    override fun onDestroy() {
        Cmp.onDestroy()
    }
}
