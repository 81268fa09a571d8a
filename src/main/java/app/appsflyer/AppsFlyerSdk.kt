/*
 * Configures the AppsFlyer library once at construction and serves it to the app through
 * AttributionSdk. The conversion listener and deep-link handler are registered before start is
 * called. The handler keeps the last resolved link: getDeepLink returns it, and onPause or
 * clearDeepLink erase it. Invite-link results come back through LinkGeneratorListener.
 */
package app.appsflyer

import android.app.Activity
import android.content.Intent
import app.events.AppsFlyerEvents
import com.appsflyer.AppsFlyerLib
import com.appsflyer.share.ShareInviteHelper
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer

internal open class AppsFlyerSdk(
    key: String,
    oneLinkId: String?,
    activity: Activity
) : BaseWrapper(activity), AttributionSdk {
    private val deepLinkHandler = DeepLinkHandler()
    private val conversionListener = ConversionListener()

    init {
        val appsFlyer = AppsFlyerLib.getInstance()
        // installId, inherited from BaseWrapper, becomes the customer user id before init and
        // start run.
        setUserId(installId)

        appsFlyer.init(key, conversionListener, activity)
        appsFlyer.setMinTimeBetweenSessions(60)
        oneLinkId?.also {
            appsFlyer.setAppInviteOneLink(it)
        }
        appsFlyer.subscribeForDeepLink(deepLinkHandler)
        appsFlyer.start(
            activity,
            key,
            AppsFlyerInitListener()
        )
    }

    override fun onResume() {

    }

    /**
     * Leaving the foreground drops any stored deep link, so getDeepLink returns null until another
     * link resolves.
     */
    override fun onPause() {
        deepLinkHandler.clearDeepLink()
    }

    override fun clearDeepLink() = deepLinkHandler.clearDeepLink()

    /**
     * Nothing in this wrapper starts observing purchases, so there is nothing to stop.
     */
    override fun stopObservingTransactions() {}

    override fun conversionData() = conversionListener.conversionData()

    override suspend fun generateInviteLink(
        json: String,
        campaign: String?,
        channel: String?,
        brandDomain: String?,
    ) {
        // When parseJsonMap returns null, no link is generated and the failure is reported as a
        // link error instead.
        val params = parseJsonMap(json) ?: run {
            AppsFlyerEvents.instance.onLinkError()
            return
        }
        val generator = ShareInviteHelper.generateInviteUrl(activity)
        channel?.also { generator.setChannel(it) }
        campaign?.also { generator.setCampaign(it) }
        brandDomain?.also { generator.setBrandDomain(it) }
        // Every value is sent in its toString form, so numbers and nested objects arrive as plain
        // strings.
        params.forEach {
            generator.addParameter(it.key, it.value.toString())
        }
        generator.generateLink(activity, LinkGeneratorListener())
    }

    override suspend fun logEvent(eventName: String, valuesJson: String?) {
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.logEvent(
            activity,
            eventName,
            parseJsonMap(valuesJson)
        )
    }

    override fun setUserId(userId: String) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId)
    }

    override fun getId(): String? = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)

    override fun getDeepLink() = deepLinkHandler.deepLink

    override fun onDestroy() {
        AppsFlyer.onDestroy()
    }

    /**
     * Replacing the activity's intent lets later reads of activity.intent see the newest intent.
     */
    override fun onNewIntent(intent: Intent?) {
        activity.intent = intent
    }
}
