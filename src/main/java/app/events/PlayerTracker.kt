/*
 * Forwards video player failures, clicks, ends and closes to sendEvent, each under its own fixed
 * event name.
 */
package app.events

internal object PlayerTracker : EventBridge() {

    fun reportError() {
        sendEvent("nsdk.video.didFailToPlay")
    }

    fun onVideoClicked() {
        sendEvent("nsdk.video.didClick")
    }

    fun onVideoEnded() {
        sendEvent("nsdk.video.didEnd")
    }

    fun onVideoClosed() {
        sendEvent("nsdk.video.didClose")
    }
}
