/*
 * Static entry points forward notification requests to an optional NotifierContract `wrapper`
 * inside `launch`. A null `wrapper` makes each call a no-op, except for the fallbacks below.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.events.NotificationEvents
import notifier.NotifierContract
import androidx.annotation.Keep

@Keep
@Suppress("UNUSED")
object Notifications : WrappedCallHost<NotifierContract>() {
    @JvmStatic
    fun scheduleLocalNotifications(data: String) { launch { wrapper?.scheduleFromJson(data) } }

    @JvmStatic
    fun unscheduleLocalNotifications(ids: String) { launch { wrapper?.cancelFromJson(ids) } }

    @JvmStatic
    fun registerForPushNotifications() {
        launch {
            wrapper?.requestPermission()
            // The failure event fires when `wrapper` is null, or when `refreshPushToken` yields
            // null. In the null-wrapper case `requestPermission` above is also skipped.
            wrapper?.refreshPushToken() ?: NotificationEvents.onRegisterFailed()
        }
    }

    @JvmStatic
    fun getStartNotificationId(): String = (wrapper?.getNotificationId() ?: -1).toString()
}
