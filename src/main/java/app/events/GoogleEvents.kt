/*
 * Passes Google sign-in results to JavaScript; on success the token id comes before the email.
 */
package app.events

internal object GoogleEvents : EventBridge() {

    fun onLogInError() {
        sendEvent("nsdk.google.logInError")
    }

    fun onLogInSuccess(tokenId: String, email: String) {
        sendEvent("nsdk.google.logInSuccess", tokenId, email)
    }
}
