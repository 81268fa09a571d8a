/*
 * Routes crash reports, analytics events and the user id to a FirebaseWrapper through the
 * inherited launch, and skips each call without notice while the wrapper is null.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import analytics.FirebaseWrapper
import androidx.annotation.Keep

@Keep
object FireBase : NativeCallBase() {

    @JvmStatic
    fun logCrash(message: String, stack: String) {
        launch {
            (wrapper as FirebaseWrapper?)?.recordException(message, stack)
        }
    }

    @JvmStatic
    fun logEvent(name: String, data: String?) {
        launch {
            (wrapper as FirebaseWrapper?)?.logEvent(name, data)
        }
    }

    @JvmStatic
    fun setUserId(userId: String) {
        launch {
            (wrapper as FirebaseWrapper?)?.setUserId(userId)
        }
    }
}
