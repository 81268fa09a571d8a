/*
 * Sends link generation results to nsdk.af JavaScript functions; onLinkSuccess passes the link as
 * a quoted string.
 */
package app.events

internal object AppsFlyerEvents : EventBridge() {
    val instance get() = this

    fun onLinkError() {
        sendEvent("nsdk.af.generateLinkError")
    }

    fun onLinkSuccess(link: String) {
        sendEvent("nsdk.af.generateLinkSuccess", link)
    }
}
