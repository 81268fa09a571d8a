package app.events

internal object GdprEvents : EventBridge() {

    fun onError(message: String) {
        // The message reaches JS as a quoted string.
        sendEvent("nsdk.gdpr.onError", message)
    }

    fun onSuccess() {
        sendEvent("nsdk.gdpr.onSuccess")
    }
}
