package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.session.LoggerBridge
import androidx.annotation.Keep
import org.json.JSONObject

@Keep
object Logger : WrappedCallHost() {
    @JvmStatic
    fun incrementSession() {
        launch {
            (wrapper as LoggerBridge?)?.incrementSession()
        }
    }

    /**
     * -1 means no wrapper is set, and sessionCount uses the same value. Callers must read it as
     * unknown, not as a real value.
     */
    @JvmStatic
    val launchId: Int get() {
        return (wrapper as LoggerBridge?)?.launchId() ?: -1
    }

    @JvmStatic
    val sessionCount: Int get() {
        return (wrapper as LoggerBridge?)?.sessionCount() ?: -1
    }

    @JvmStatic
    fun logActivity(params: String, url: String) {
        launch {
            (wrapper as LoggerBridge?)?.logActivity(params, url)
        }
    }

    @JvmStatic
    fun logCustomEvent(params: String) {
        launch {
            (wrapper as LoggerBridge?)?.logCustomEvent(params)
        }
    }

    @JvmStatic
    fun requestLaunchId(url: String) {
        launch {
            (wrapper as LoggerBridge?)?.requestLaunchId(url)
        }
    }

    /**
     * This overload takes a JSONObject and routes it to logJsonEvent, whereas the String version
     * goes to logCustomEvent.
     */
    @JvmStatic
    fun logCustomEvent(params: JSONObject) {
        launch {
            (wrapper as LoggerBridge?)?.logJsonEvent(params)
        }
    }
}
