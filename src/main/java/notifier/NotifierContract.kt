/*
 * Declares scheduling and cancelling notifications from JSON, permission requests, push-token
 * refresh and a notification id.
 */
package notifier

import com.norsalix.green.generalcocossdk.CocosBridge

interface NotifierContract : CocosBridge {
    suspend fun scheduleFromJson(jsonData: String?)

    suspend fun cancelFromJson(jsonData: String?)

    fun requestPermission()

    fun refreshPushToken()

    fun getNotificationId(): Int
}
