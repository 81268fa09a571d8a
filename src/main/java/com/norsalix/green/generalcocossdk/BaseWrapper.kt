/*
 * Supplies shared behaviour for bridge wrappers bound to an activity: a persistent install
 * identifier, a readable device name, coroutine helpers that parse JSON text off the main thread
 * into a JSONObject, a map or a Bundle, and empty lifecycle callbacks that subclasses override
 * only where needed. The parsing helpers chain, since loadBundle goes through parseJsonMap. Each
 * helper returns null both for null input and for a parse or conversion failure, so callers cannot
 * tell the two cases apart.
 */
package com.norsalix.green.generalcocossdk

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import nativebridge.toMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

abstract class BaseWrapper(protected val activity: Activity) : CocosBridge {
    override fun getInstallId(): String {
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        var installId = preferences.getString("install_id", null)

        // The identifier is generated only when none is stored yet, so the same UUID is returned
        // on every call until the app's preferences are cleared.
        if (installId == null) {
            installId = UUID.randomUUID().toString()

            // commit = true writes synchronously, so the new identifier is on disk before it is
            // returned.
            preferences.edit(commit = true) {
                putString("install_id", installId)
            }
        }

        return installId
    }

    override fun getDeviceName(): String {
        val deviceModel = Build.MODEL
        val manufacturerName = Build.MANUFACTURER
        // The check ignores case, so model "acme x1" with manufacturer "Acme" gives "Acme x1",
        // while model "X1" with manufacturer "acme" gives "Acme X1".
        val isModelIncludesManufacturer = deviceModel
            .lowercase(Locale.getDefault())
            .contains(manufacturerName.lowercase(Locale.getDefault()))

        return if (isModelIncludesManufacturer) capitalizeFirst(deviceModel) else "${capitalizeFirst(manufacturerName)} $deviceModel"
    }

    private fun capitalizeFirst(s: String?): String {
        if (s.isNullOrEmpty()) return ""
        // Only the first character is changed and the rest is kept as it is; null or empty input
        // gives "".
        return if (Character.isUpperCase(s[0])) s else s[0].uppercaseChar() + s.substring(1)
    }

    protected suspend fun parseJson(jsonObjectString: String?): JSONObject? {
        return jsonObjectString?.let {
            // Parsing runs on the Default dispatcher, and any exception from malformed text turns
            // into a null result.
            withContext(Dispatchers.Default) {
                try {
                    JSONObject(jsonObjectString)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    protected suspend fun parseJsonMap(jsonObjectString: String?): Map<String, @JvmSuppressWildcards Any>? {
        return jsonObjectString?.let {
            withContext(Dispatchers.Default) {
                try {
                    // Any exception thrown by the parse or by the toMap conversion also yields
                    // null.
                    JSONObject(jsonObjectString).toMap()
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    protected suspend fun loadBundle(jsonObjectString: String?): Bundle? {
        val map = this.parseJsonMap(jsonObjectString) ?: return null
        return withContext(Dispatchers.Default) {
            return@withContext try {
                // Each map entry becomes a key/value pair, and bundleOf throws for value types
                // that a Bundle cannot hold, so a null here can also mean one such value.
                bundleOf(*map.toList().toTypedArray())
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * These callbacks do nothing by default, so a wrapper only overrides the events it needs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {}

    override fun onBackPressed() {}

    override fun onDestroy() {}

    override fun onLowMemory() {}

    override fun onNewIntent(intent: Intent?) {}

    override fun onPause() {}

    override fun onResume() {}
}
