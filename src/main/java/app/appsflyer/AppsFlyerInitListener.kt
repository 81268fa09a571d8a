/*
 * Reports the result of the AppsFlyer start request as custom events: ERROR_INIT_APPS_FLYER with
 * the error message (the numeric code is dropped), or INIT_APPS_FLYER on success.
 */
package app.appsflyer

import com.appsflyer.attribution.AppsFlyerRequestListener
import com.norsalix.green.generalcocossdk.SdkActivity
import org.json.JSONObject

internal class AppsFlyerInitListener : AppsFlyerRequestListener {

    override fun onError(code: Int, message: String) {
        SdkActivity.sendCustomEvent(
            "ERROR_INIT_APPS_FLYER",
            JSONObject().put("msg", message)
        )
    }

    override fun onSuccess() {
        SdkActivity.sendCustomEvent(
            "INIT_APPS_FLYER"
        )
    }
}
