/*
 * Reports GDPR outcomes to nsdk.gdpr JavaScript functions, sending the error message as a quoted
 * string.
 */
package app.events

internal object GdprEvents : EventBridge() {
    val instance get() = this

    fun onError(message: String) {
        sendEvent("nsdk.gdpr.onError", message)
    }

    fun onSuccess() {
        sendEvent("nsdk.gdpr.onSuccess")
    }
}
