/*
 * Declares the device services the game reaches: vibration, video playback, sharing, links,
 * clipboard, review prompts, shortcuts, the settings page, and device or build information.
 */
package app.nativebridge

import com.norsalix.green.generalcocossdk.CocosBridge

interface NativeBridge : CocosBridge {
    fun vibrateFor(milliseconds: Long)

    fun stopPlayback()

    fun playVideo(url: String, highQuality: Boolean)

    fun share(text: String, url: String)

    fun openLink(url: String): Boolean

    fun readTotalMem(): Int

    fun openSettingsPage()

    fun readAndroidId(): String?

    fun copyText(text: String)

    fun askForReview()

    fun canOpen(url: String): Boolean

    fun createQuickActions(data: String)

    fun hideApplication()

    fun readBuildVersion(): String?
}
