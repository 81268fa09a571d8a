/*
 * Device and app utilities are exposed as static methods over an optional NativeBridge `wrapper`.
 * Actions with no result go through `launch`. Queries that must return a value read `wrapper`
 * directly and fall back to false, -1 or null when it is absent. Video failures are reported to
 * PlayerTracker rather than dropped.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.events.PlayerTracker
import app.nativebridge.NativeBridge
import androidx.annotation.Keep

@Keep
@Suppress("UNUSED")
object Utils : WrappedCallHost<NativeBridge>() {
    @JvmStatic
    fun vibrate(seconds: Float) { launch { wrapper?.vibrateFor((seconds * 1000).toLong()) } }

    @JvmStatic
    fun stopVideo() {
        launch {
            // The error is reported when `wrapper` is null, or when `stopPlayback` yields null.
            wrapper?.stopPlayback() ?: PlayerTracker.reportError()
        }
    }

    @JvmStatic
    fun playVideo(url: String, highQuality: Boolean) {
        launch {
            wrapper?.playVideo(url, highQuality) ?: PlayerTracker.reportError()
        }
    }

    @JvmStatic
    fun share(text: String, url: String) { launch { wrapper?.share(text, url) } }

    /**
     * This runs outside `launch` because its Boolean must be returned immediately; with no
     * `wrapper` it answers false.
     */
    @JvmStatic
    fun openUrl(url: String): Boolean = wrapper?.openLink(url) ?: false

    /**
     * The value -1 marks that no `wrapper` was available, so callers must treat negatives as
     * unknown.
     */
    @JvmStatic
    fun getTotalMem(): Int = wrapper?.readTotalMem() ?: -1

    @JvmStatic
    fun getInstallID(): String? = wrapper?.installId

    @JvmStatic
    fun openSettings() { launch { wrapper?.openSettingsPage() } }

    @JvmStatic
    fun deviceName(): String? = wrapper?.getDeviceName()

    @JvmStatic
    fun androidId(): String? = wrapper?.readAndroidId()

    @JvmStatic
    fun copyToClipboard(text: String) { launch { wrapper?.copyText(text) } }

    @JvmStatic
    fun requestReview() { launch { wrapper?.askForReview() } }

    /**
     * Like `openUrl`, this is synchronous and answers false when `wrapper` is absent.
     */
    @JvmStatic
    fun canOpenUrl(url: String): Boolean = wrapper?.canOpen(url) ?: false

    @JvmStatic
    fun createQuickActions(data: String) { launch { wrapper?.createQuickActions(data) } }

    @JvmStatic
    fun hideApp() { launch { wrapper?.hideApplication() } }

    @JvmStatic
    fun buildVersion(): String? = wrapper?.readBuildVersion()
}
