/*
 * Implements the game's device calls on one activity: each method starts a system intent or
 * queries a system service directly, while video goes through a single VideoController. Lifecycle
 * callbacks pause, resume and stop that controller. openLink checks canOpen first, so a URL that
 * no app handles returns false instead of throwing from startActivity.
 */
package app.nativebridge

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import app.video.VideoController
import com.google.android.play.core.review.ReviewManagerFactory
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import org.json.JSONArray

/**
 * Device utilities for the game, and video through VideoController.
 */
class WebBridge(activity: Activity) : BaseWrapper(activity), NativeBridge {
    /**
     * Created with the bridge and shared by play, stop and the lifecycle callbacks.
     */
    private val videoController = VideoController(activity)

    override fun vibrateFor(milliseconds: Long) {
        // Zero or negative durations return early, because createOneShot rejects non-positive
        // timings with an exception.
        if (milliseconds <= 0) return
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    override fun stopPlayback() {
        videoController.stop()
    }

    /**
     * highQuality plays in the overlay player, otherwise in the plain fullscreen one.
     */
    override fun playVideo(url: String, highQuality: Boolean) {
        videoController.play(url, highQuality)
    }

    override fun share(text: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "$text $url")
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * True when at least one installed activity handles a view intent for this URL.
     */
    override fun canOpen(url: String): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(activity.packageManager) != null

    override fun openLink(url: String): Boolean {
        if (!canOpen(url)) return false
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    }

    /**
     * Total memory in megabytes.
     */
    override fun readTotalMem(): Int {
        val memoryInfo = ActivityManager.MemoryInfo()
        (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        // Bytes divided by 1,048,576 with integer division, so 3,900,000,000 bytes gives 3719.
        return (memoryInfo.totalMem / (1024 * 1024)).toInt()
    }

    override fun openSettingsPage() {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }

    override fun readAndroidId(): String? =
        Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)

    override fun copyText(text: String) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text doubles as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    override fun askForReview() {
        val manager = ReviewManagerFactory.create(activity)
        // The review flow launches only when the request succeeds; a failed request is dropped.
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) manager.launchReviewFlow(activity, task.result)
        }
    }

    /**
     * data is a JSON list of {id, title}; each becomes a dynamic shortcut that opens the game with
     * "quick_action" set to its id. Malformed data leaves the shortcuts as they are.
     */
    override fun createQuickActions(data: String) {
        val items = try { JSONArray(data) } catch (e: Exception) { return }
        val shortcuts = (0 until items.length()).map {
            val item = items.getJSONObject(it)
            val id = item.getString("id")
            // The id serves both as the shortcut id and as the quick_action extra, so the
            // relaunched activity receives the id of the shortcut that was tapped.
            ShortcutInfoCompat.Builder(activity, id)
                .setShortLabel(item.getString("title"))
                .setIntent(Intent(activity, activity.javaClass).setAction(Intent.ACTION_VIEW).putExtra("quick_action", id))
                .build()
        }
        // Replaces every existing dynamic shortcut with this list, in array order, so an empty
        // array removes them all.
        ShortcutManagerCompat.setDynamicShortcuts(activity, shortcuts)
    }

    override fun hideApplication() {
        activity.moveTaskToBack(true)
    }

    override fun readBuildVersion(): String? = try {
        // Returns the numeric version code rather than the version name, as a string; any lookup
        // failure gives null.
        PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0)).toString()
    } catch (e: Exception) {
        null
    }

    override fun onPause() {
        // Pause and resume follow the activity, so video halts while the activity is in the
        // background.
        videoController.pause()
    }

    override fun onResume() {
        videoController.resume()
    }

    override fun onDestroy() {
        videoController.stop()
        // Playback stops before the Utils cleanup runs.
        Utils.onDestroy()
    }
}
