/*
 * Offers static entry points that, through launch, show or dismiss a consent dialog on the shared
 * wrapper cast to GdprBridge; show reports a missing wrapper via GdprEvents.onError, whereas
 * onAccept then does nothing.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.events.GdprEvents
import app.gdpr.GdprBridge
import androidx.annotation.Keep

@Keep
object Gdpr : NativeCallBase() {

    @JvmStatic
    fun onAccept() {
        launch {
            (wrapper as GdprBridge?)?.dismiss()
        }
    }

    @JvmStatic
    fun show(title: String, message: String, privacyUrl: String?) {
        launch {
            val bridge = wrapper as GdprBridge?
            if (bridge != null) {
                bridge.show(title, message, privacyUrl)
            } else {
                GdprEvents.onError("Native wrapper is null. Init gdpr wrapper first.")
            }
        }
    }
}
