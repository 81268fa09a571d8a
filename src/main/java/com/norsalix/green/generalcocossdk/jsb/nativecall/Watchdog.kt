/*
 * Static entry point that forwards watchdog setup, on the main thread, to the host's wrapper; it
 * does nothing while the wrapper is null.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import watchdog.WatchdogWrapper

import androidx.annotation.Keep

@Keep
object Watchdog : NativeCallBase() {
    @JvmStatic
    fun initWatchDog(
        appNotRespondingTriggerSeconds: Int,
        watchdogTimeoutSeconds: Int
    ) {
        launch { (wrapper as WatchdogWrapper?)?.initWatchDog(appNotRespondingTriggerSeconds, watchdogTimeoutSeconds) }
    }
}
