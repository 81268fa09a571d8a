/*
 * Declares analytics calls: logging events with parameters, setting a user id, and recording
 * exceptions.
 */
package analytics

import com.norsalix.green.generalcocossdk.CocosBridge

interface FirebaseWrapper : CocosBridge {
    suspend fun logEvent(eventName: String, params: String?)

    fun setUserId(userId: String)

    suspend fun recordException(message: String, className: String)
}
