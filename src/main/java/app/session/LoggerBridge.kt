/*
 * Declares session tracking: launch id and session count, launch parameter handling, launch-data
 * requests, and event reports sent to given endpoints.
 */
package app.session

import com.norsalix.green.generalcocossdk.CocosBridge
import org.json.JSONObject

interface LoggerBridge : CocosBridge {
    val launchId: Int

    val sessionCount: Int

    fun incrementSessions()

    fun handleParams(params: JSONObject)

    suspend fun fetchAndHandleParams(launchParamsData: String)

    fun requestLaunchData(launchDataEndpoint: String)

    suspend fun reportEvent(eventData: String, sdkEventEndpoint: String)
}
