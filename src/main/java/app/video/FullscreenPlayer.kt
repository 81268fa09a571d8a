/*
 * Plays one video from a URL over the whole activity content, with no on-screen controls, and
 * reports taps and teardown to PlayerTracker. play calls stop first, so at most one PlayerView is
 * shown, and that view owns the ExoPlayer. pause, resume and stop reach the player only through
 * playerView. stop runs on an explicit call or when playback reaches STATE_ENDED.
 */
package app.video

import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.events.PlayerTracker

class FullscreenPlayer(private val activity: Activity) {

    private var playerView: PlayerView? = null

    fun play(url: String) {
        stop()

        val view = PlayerView(activity).apply {
            setBackgroundColor(Color.BLACK)
            useController = false
            keepScreenOn = true
        }
        activity.addContentView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // Returning true consumes every touch. Only ACTION_UP triggers performClick and the click
        // report, so a drag that ends in a lift also counts as a click.
        view.setOnTouchListener { touchedView, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                touchedView.performClick()
                PlayerTracker.onVideoClicked()
            }
            true
        }

        val player = ExoPlayer.Builder(activity)
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(url))
                prepare()
                setPlayWhenReady(true)
                addListener(
                    object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            // When playbackState is STATE_ENDED the view tears itself down,
                            // just as an explicit stop() would.
                            if (playbackState == Player.STATE_ENDED) this@FullscreenPlayer.stop()
                        }
                    },
                )
            }

        view.player = player
        playerView = view
    }

    fun pause() {
        playerView?.player?.pause()
    }

    fun resume() {
        playerView?.player?.play()
    }

    fun stop() {
        // This early return means a second stop, for example after STATE_ENDED has already torn
        // the view down, does not report onVideoEnded again.
        val view = playerView ?: return
        view.player?.stop()
        view.player?.release()
        view.player = null
        (view.parent as? ViewGroup)?.removeView(view)
        playerView = null
        PlayerTracker.onVideoEnded()
    }
}
