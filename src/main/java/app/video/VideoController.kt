/*
 * Routes playback to the overlay or the fullscreen player according to isOverlay. pause reaches
 * both players, while resume and stop act only on the fullscreen player.
 */
package app.video

import android.app.Activity

class VideoController(activity: Activity) {

    private val overlay = PlayerOverlay(activity)
    private val fullscreen = FullscreenPlayer(activity)

    fun play(url: String, isOverlay: Boolean) {
        if (isOverlay) overlay.show(url) else fullscreen.play(url)
    }

    fun pause() {
        overlay.pause()
        fullscreen.pause()
    }

    fun resume() {
        fullscreen.resume()
    }

    fun stop() {
        fullscreen.stop()
    }
}
