/*
 * Forwards static session and event-logging calls to the shared wrapper cast to LoggerBridge. The
 * counters are read directly and return -1 without a wrapper. Every other call runs inside launch
 * and is dropped without a wrapper, raising no event.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.session.LoggerBridge
import androidx.annotation.Keep
import org.json.JSONObject

@Keep
object Logger : NativeCallBase() {
    @JvmStatic
    fun incrementSession() {
        launch {
            (wrapper as LoggerBridge?)?.incrementSessions()
        }
    }

    @JvmStatic
    val launchId: Int get() {
        return (wrapper as LoggerBridge?)?.launchId ?: -1
    }

    @JvmStatic
    val sessionCount: Int get() {
        return (wrapper as LoggerBridge?)?.sessionCount ?: -1
    }

    @JvmStatic
    fun logActivity(params: String, url: String) {
        launch {
            (wrapper as LoggerBridge?)?.reportEvent(params, url)
        }
    }

    @JvmStatic
    fun logCustomEvent(params: String) {
        launch {
            (wrapper as LoggerBridge?)?.fetchAndHandleParams(params)
        }
    }

    @JvmStatic
    fun requestLaunchId(url: String) {
        launch {
            (wrapper as LoggerBridge?)?.requestLaunchData(url)
        }
    }

    /**
     * This overload takes a JSONObject and routes it to handleParams, whereas the String version
     * goes to fetchAndHandleParams.
     */
    @JvmStatic
    fun logCustomEvent(params: JSONObject) {
        launch {
            (wrapper as LoggerBridge?)?.handleParams(params)
        }
    }
}
