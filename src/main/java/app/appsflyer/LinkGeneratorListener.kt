/*
 * Passes generated invite links to AppsFlyerEvents, or reports a link error and drops the error
 * text.
 */
package app.appsflyer

import app.events.AppsFlyerEvents
import com.appsflyer.share.LinkGenerator

internal class LinkGeneratorListener() : LinkGenerator.ResponseListener {
    override fun onResponse(link: String) {
        AppsFlyerEvents.instance.onLinkSuccess(link)
    }

    override fun onResponseError(error: String) {
        AppsFlyerEvents.instance.onLinkError()
    }
}
