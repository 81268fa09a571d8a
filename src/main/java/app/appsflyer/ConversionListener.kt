/*
 * Caches AppsFlyer's conversion data as one JSON string, which conversionData hands back on later
 * reads.
 */
package app.appsflyer

import com.appsflyer.AppsFlyerConversionListener
import org.json.JSONObject

/**
 * Keeps the last conversion data that AppsFlyer delivered; null until it does.
 */
internal class ConversionListener : AppsFlyerConversionListener {
    private var data: String? = null

    fun conversionData() = data

    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        // A null map resets the cached data to null; failure and attribution callbacks leave it
        // unchanged.
        data = conversionData?.let { JSONObject(it).toString() }
    }

    override fun onConversionDataFail(error: String?) {}

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {}

    override fun onAttributionFailure(error: String?) {}
}
