package app.video

import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.view.children
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.events.PlayerTracker
import com.norsalix.green.generalcocossdk.R
import com.norsalix.green.generalcocossdk.SdkActivity
import org.json.JSONObject

class PlayerOverlay(private val activity: Activity) {

    private var overlayView: View? = null

    // The running indicator pulses, cancelled whenever the indicator hides or the overlay goes.
    private val pulses = mutableListOf<ObjectAnimator>()

    fun show(url: String) {
        // Any earlier overlay is torn down first, so at most one is attached; this fires
        // onVideoEnded for it.
        releaseOverlay()
        val root = LayoutInflater.from(activity).inflate(R.layout.video_overlay, null)
        val playerView = root.findViewById<PlayerView>(R.id.player_view)
        val speedIndicator = root.findViewById<ViewGroup>(R.id.speed_indicator)

        // Only ImageView children of the indicator row pulse, and the list is fixed when the
        // overlay is shown.
        val indicatorViews = speedIndicator.children.filterIsInstance<ImageView>().toList()

        val player = ExoPlayer.Builder(activity)
            .setRenderersFactory(
                DefaultRenderersFactory(activity)
                    .setEnableDecoderFallback(true),
            )
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(url))
                prepare()
                setPlayWhenReady(true)
            }

        playerView.findViewById<ImageButton>(R.id.player_close_button).setOnClickListener { close() }
        root.findViewById<ImageButton>(R.id.overlay_close_button).setOnClickListener { close() }

        overlayView = root
        playerView.player = player

        // Shared by the delayed runnable and the touch listener, which both run on the main
        // thread.
        var isLongPress = false
        val mainHandler = Handler(Looper.getMainLooper())
        player.addListener(
            object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Every state change hides the indicator, even mid-hold; when playbackState is
                    // STATE_ENDED the overlay is also released.
                    speedIndicator.visibility = View.GONE
                    stopPulse()
                    if (playbackState == Player.STATE_ENDED) {
                        releaseOverlay()
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    SdkActivity.sendCustomEvent(
                        "VIDEO_PLAYER_ERROR",
                        JSONObject().put("msg", error.message ?: error.errorCodeName),
                    )
                }
            },
        )

        // Holding the video switches it to double speed and shows the pulsing indicator.
        val longPressRunnable = Runnable {
            // Runs 200 ms after ACTION_DOWN and acts only when playbackState is STATE_READY and the player
            // is playing; otherwise the release counts as a tap.
            if (player.playbackState == Player.STATE_READY && player.isPlaying) {
                isLongPress = true
                player.setPlaybackSpeed(2f)
                speedIndicator.visibility = View.VISIBLE
                pulseViews(indicatorViews)
            }
        }
        playerView.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Drops a pending runnable so repeated downs never stack two timers.
                    mainHandler.removeCallbacks(longPressRunnable)
                    mainHandler.postDelayed(longPressRunnable, 200L)
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                -> {
                    mainHandler.removeCallbacks(longPressRunnable)
                    // Undoes the setPlaybackSpeed(2f) from a hold; it runs on every release, short taps included.
                    player.setPlaybackSpeed(1f)
                    speedIndicator.visibility = View.GONE
                    stopPulse()
                    // A short tap still counts as a click.
                    if (!isLongPress) view.performClick()
                    isLongPress = false
                    // Consumes the release; other actions return false so PlayerView still handles
                    // them.
                    return@setOnTouchListener true
                }
            }
            false
        }

        // The overlay fills the content area.
        activity.addContentView(root, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    fun pause() {
        overlayView?.findViewById<PlayerView>(R.id.player_view)?.player?.pause()
    }

    private fun pulseViews(views: List<View>) {
        views.forEachIndexed { index, view ->
            ObjectAnimator.ofFloat(view, "alpha", 0.1f, 1f).apply {
                duration = 500L
                repeatMode = ObjectAnimator.REVERSE
                repeatCount = ObjectAnimator.INFINITE
                // Staggers the indicators by 150 ms each (0, 150, 300 ms) so they pulse in turn,
                // until the indicator hides.
                startDelay = index * 150L
            }.also(pulses::add).start()
        }
    }

    private fun stopPulse() {
        pulses.forEach { it.cancel() }
        pulses.clear()
    }

    private fun close() {
        // onVideoClosed fires first; releaseOverlay then also fires onVideoEnded.
        PlayerTracker.onVideoClosed()
        releaseOverlay()
    }

    private fun releaseOverlay() {
        val view = overlayView ?: return
        // Cleared first so a second call returns early and onVideoEnded fires once per overlay.
        overlayView = null
        stopPulse()
        view.findViewById<PlayerView>(R.id.player_view)?.player?.release()
        (view.parent as? ViewGroup)?.removeView(view)
        PlayerTracker.onVideoEnded()
    }
}
