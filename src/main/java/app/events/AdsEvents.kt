/*
 * Reports ad events to the game's JavaScript by calling nsdk.ads functions through sendEvent, with
 * one method per event. Calls without arguments are evaluated on the GL thread at once. Calls with
 * arguments are built on a background coroutine, then posted to the GL thread from the main
 * thread.
 */
package app.events

internal object AdsEvents : EventBridge() {

    fun onVideoReward(placementName: String, rewardName: String, rewardAmount: Int) {
        // Arguments keep their order: both names become quoted JS strings and rewardAmount becomes
        // a bare number.
        sendEvent("nsdk.ads.video.didReceiveRewardForPlacement", placementName, rewardName, rewardAmount)
    }

    // region Static ADs

    fun onInterstitialFailToLoad() {
        sendEvent("nsdk.ads.interstitial.didFailToLoad")
    }

    fun onInterstitialFailToShow() {
        sendEvent("nsdk.ads.interstitial.didFailToShow")
    }

    fun onOfferwallFailToShow() {
        sendEvent("nsdk.ads.offerwall.didFailToShowWithError")
    }

    // endregion
    // region Ads ID

    fun onAdsIdReceived(adsId: String?) {
        // A null adsId is sent as the JS literal null.
        sendEvent("nsdk.ads.onReceiveAdsId", adsId)
    }

    fun onReceiveAdsIdFailed() {
        sendEvent("nsdk.ads.receiveAdsIdFailed")
    }

    // endregion
    // region Watch a Video ADs

    fun onVideoClick(placement: String?) {
        sendEvent("nsdk.ads.video.didClick", placement)
    }

    fun onVideoClose() {
        sendEvent("nsdk.ads.video.didClose")
    }

    fun onVideoFailToShow() {
        sendEvent("nsdk.ads.video.didFailToShow")
    }

    fun onVideoOpen() {
        sendEvent("nsdk.ads.video.didOpen")
    }

    fun onVideoAvailabilityChanged(available: Boolean) {
        sendEvent("nsdk.ads.video.hasChangedAvailability", available)
    }

    // endregion
}
