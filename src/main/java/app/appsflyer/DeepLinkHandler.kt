/*
 * Receives deep-link results from the AppsFlyer listener, keeps the link as text and announces it
 * as a RESOLVE_DEEP_LINK event.
 */
package app.appsflyer

import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.norsalix.green.generalcocossdk.SdkActivity
import org.json.JSONObject

internal class DeepLinkHandler(
) : DeepLinkListener {

   var deepLink: String? = null
        private set

    fun clearDeepLink() {
        deepLink = null
    }

    override fun onDeepLinking(result: DeepLinkResult) {
        // Not-found and error results leave any earlier stored link untouched.
        if (result.status != DeepLinkResult.Status.FOUND) {
            return
        }
        deepLink = result.deepLink.toString()

        SdkActivity.sendCustomEvent(
            "RESOLVE_DEEP_LINK",
            JSONObject().put("msg", deepLink)
        )
    }
}
