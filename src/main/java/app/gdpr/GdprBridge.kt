/*
 * Declares a suspending display of a titled consent notice, and its dismissal.
 */
package app.gdpr

import com.norsalix.green.generalcocossdk.CocosBridge

interface GdprBridge : CocosBridge {
    suspend fun show(title: String, body: String, url: String?)

    fun dismiss()
}
