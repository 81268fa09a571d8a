package app.events

internal object NotificationEvents : EventBridge() {

    fun onRegisterFailed() {
        sendEvent("nsdk.notifications.didFailRegisterPushNotifications")
    }

    fun onRegistered(token: String) {
        // The token reaches JS as a quoted string.
        sendEvent("nsdk.notifications.didRegisterPushNotifications", token)
    }
}
