package app.appsflyer

import com.appsflyer.attribution.AppsFlyerRequestListener
import com.norsalix.green.generalcocossdk.SdkActivity
import org.json.JSONObject

internal class AppsFlyerInitListener : AppsFlyerRequestListener {

    /**
     * Only the message is forwarded; the numeric code is dropped.
     */
    override fun onError(p0: Int, p1: String) {
        SdkActivity.sendCustomEvent(
            "ERROR_INIT_APPS_FLYER",
            JSONObject().put("msg", p1)
        )
    }

    /**
     * Sent with no payload.
     */
    override fun onSuccess() {
        SdkActivity.sendCustomEvent(
            "INIT_APPS_FLYER"
        )
    }
}
