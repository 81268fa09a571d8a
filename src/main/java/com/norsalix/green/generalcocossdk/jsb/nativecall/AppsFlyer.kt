/*
 * Exposes an attribution wrapper to native-bridge callers as static methods that cast the
 * inherited wrapper to AppsFlyerWrapper and do nothing, or return null, while that wrapper is
 * null. Calls without a result go through the inherited launch, while the getters read the wrapper
 * directly on the caller's thread.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import androidx.annotation.Keep
import app.appsflyer.AttributionSdk as AppsFlyerWrapper
import app.events.AppsFlyerEvents

@Keep
object AppsFlyer : NativeCallBase() {

    @JvmStatic
    fun clearDeepLink() {
        launch {
            (wrapper as AppsFlyerWrapper?)?.clearDeepLink()
        }
    }

    @JvmStatic
    fun generateLink(params: String, channelQueryString: String?, campaignQueryString: String?, referrer: String?) {
        // The error event fires when the wrapper is null, or when generateInviteLink itself yields
        // null, so the caller hears back either way.
        launch {
            (wrapper as AppsFlyerWrapper?)?.generateInviteLink(params, campaignQueryString, channelQueryString, referrer)
                    ?: AppsFlyerEvents.instance.onLinkError()
        }
    }

    @JvmStatic
    fun getConversionInfo() : String? {
        return (wrapper as AppsFlyerWrapper?)?.conversionData()
    }

    @JvmStatic
    fun getDeepLinkInfo() : String? {
        return (wrapper as AppsFlyerWrapper?)?.getDeepLink()
    }

    @JvmStatic
    fun getId() : String? {
        return (wrapper as AppsFlyerWrapper?)?.getId()
    }

    @JvmStatic
    fun logEvent(name: String, data: String?) {
        launch {
            (wrapper as AppsFlyerWrapper?)?.logEvent(name, data)
        }
    }

    @JvmStatic
    fun setUserId(userId: String) {
        launch {
            (wrapper as AppsFlyerWrapper?)?.setUserId(userId)
        }
    }

    @JvmStatic
    fun stopObservingTransactions() {
        launch {
            (wrapper as AppsFlyerWrapper?)?.stopObservingTransactions()
        }
    }
}
