/*
 * Forwards Facebook login, invite, share, friends and profile results to nsdk.fb JavaScript
 * functions through sendEvent.
 */
package app.events

internal object FacebookEvents : EventBridge() {
    val instance get() = this

    private val quotePattern = Regex("\"")

    fun onFriendsRequestError() {
        sendEvent("nsdk.fb.friendsRequestError")
    }

    fun onFriendsRequestSuccess(data: String) {
        // Every double quote in data gets a backslash put before it, so {"a":1} becomes {\"a\":1};
        // sendEvent then quotes that whole text again as one JS string literal.
        val escaped = quotePattern.replace(data, "\\\\\"")
        sendEvent("nsdk.fb.friendsRequestSuccess", escaped)
    }

    fun onInviteCancelled() {
        sendEvent("nsdk.fb.inviteCancelled")
    }

    fun onInviteError() {
        sendEvent("nsdk.fb.inviteError")
    }

    fun onInviteSuccess() {
        sendEvent("nsdk.fb.inviteSuccess")
    }

    fun onLogInCancelled() {
        sendEvent("nsdk.fb.logInCancelled")
    }

    fun onLogInError() {
        sendEvent("nsdk.fb.logInError")
    }

    fun onLogInSuccess(userId: String, token: String) {
        // userId and token are passed as two quoted JS string arguments, in that order.
        sendEvent("nsdk.fb.logInSuccess", userId, token)
    }

    fun onProfileRequestError() {
        sendEvent("nsdk.fb.profileRequestError")
    }

    fun onProfileRequestSuccess(data: String) {
        // Uses the same quote escaping as onFriendsRequestSuccess.
        val escaped = quotePattern.replace(data, "\\\\\"")
        sendEvent("nsdk.fb.profileRequestSuccess", escaped)
    }

    fun onShareCancelled() {
        sendEvent("nsdk.fb.shareCancelled")
    }

    fun onShareError() {
        sendEvent("nsdk.fb.shareError")
    }

    fun onShareSuccess() {
        sendEvent("nsdk.fb.shareSuccess")
    }
}
