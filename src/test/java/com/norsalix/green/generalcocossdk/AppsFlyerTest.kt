/*
 * Checks the AppsFlyer bridge in a launched game. The user id and events must reach the AppsFlyer
 * SDK, link generation must answer JS, and conversion and deep-link data must pass from the SDK
 * listeners to the getters that JS reads. The listeners are private fields of AppsFlyerSdk, so
 * they are read from AppsFlyer.wrapper by reflection and called as the SDK would call them.
 */
package com.norsalix.green.generalcocossdk

import app.appsflyer.AppsFlyerSdk
import app.appsflyer.ConversionListener
import app.appsflyer.DeepLinkHandler
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkResult
import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppsFlyerTest : AppTest() {
    /**
     * Reflection is needed because the fields are private, and a wrong name throws
     * NoSuchFieldException.
     */
    private fun <T> field(name: String): T =
        AppsFlyerSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.get(AppsFlyer.wrapper) as T

    @Test
    fun attributionCallsReachAppsFlyer() {
        val activity = launch().get()
        AppsFlyer.setUserId("player-1")
        AppsFlyer.logEvent("level_up", """{"level":2}""")
        AppsFlyer.logEvent("opened", null)
        // Lets queued work run so the user id is set before it is read back from
        // AppsFlyerProperties.
        settledJs()
        assertEquals("player-1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID))
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), AppsFlyer.getId())

        AppsFlyer.generateLink("""{"ref":"me"}""", "chat", "spring", null)
        js("nsdk.af.generateLink")

        assertNull(AppsFlyer.getConversionInfo())
        // Conversion info is null until the listener reports success, and after that it is the
        // reported map as JSON.
        field<ConversionListener>("conversionListener").onConversionDataSuccess(mutableMapOf("af_status" to "Organic"))
        assertEquals("Organic", JSONObject(AppsFlyer.getConversionInfo()!!).getString("af_status"))
        AppsFlyer.stopObservingTransactions()
    }

    @Test
    fun malformedLinkParamsAnswerAnError() {
        launch()
        AppsFlyer.generateLink("{oops", "chat", "spring", null)
        // Params that do not parse as JSON answer generateLinkError() instead of producing a link.
        js("nsdk.af.generateLinkError()")
    }

    @Test
    fun aFoundDeepLinkIsKeptUntilPauseOrClear() {
        val controller = launch()
        val handler = field<DeepLinkHandler>("deepLinkHandler")
        val link = DeepLink.AFInAppEventType(JSONObject().put("deep_link_value", "shop"))
        handler.onDeepLinking(DeepLinkResult(link, null))
        // A found deep link is also posted to the tracker as RESOLVE_DEEP_LINK, with its toString
        // under msg inside the params JSON.
        assertEquals(link.toString(), JSONObject(form("RESOLVE_DEEP_LINK")["params"]!!).getString("msg"))
        assertEquals(link.toString(), AppsFlyer.getDeepLinkInfo())
        AppsFlyer.clearDeepLink()
        settledJs()
        assertNull(AppsFlyer.getDeepLinkInfo())

        handler.onDeepLinking(DeepLinkResult(link, null))
        // Pausing the activity drops a kept deep link, just as clearDeepLink does.
        controller.pause()
        assertNull(AppsFlyer.getDeepLinkInfo())
    }
}
