/*
 * Tells JavaScript whether push registration succeeded, passing the registration token as a quoted
 * string on success.
 */
package app.events

internal object NotificationEvents : EventBridge() {
    val instance get() = this

    fun onRegisterFailed() {
        sendEvent("nsdk.notifications.didFailRegisterPushNotifications")
    }

    fun onRegistered(token: String) {
        sendEvent("nsdk.notifications.didRegisterPushNotifications", token)
    }
}
