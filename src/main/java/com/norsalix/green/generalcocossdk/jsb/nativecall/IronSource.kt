/*
 * Forwards static ad calls to the shared wrapper cast to AdsProvider. Availability and capping
 * queries run directly and fall back to false, or to null for the advertiser id, when no wrapper
 * is set. Commands run inside launch. Without a wrapper, load, show and ad-id requests raise the
 * matching AdsEvents failure, so the caller still gets a callback, while initAds and
 * setDynamicUserId are dropped silently.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.ads.AdsProvider
import app.events.AdsEvents
import androidx.annotation.Keep

@Keep
object IronSource : NativeCallBase() {

    @JvmStatic
    fun advertiserId(): String? {
        return (wrapper as AdsProvider?)?.getAdvertisingId()
    }

    @JvmStatic
    fun hasInterstitial(): Boolean {
        // Comparing with true turns the null from a missing wrapper into false; every Boolean
        // query in this object uses the same pattern.
        return (wrapper as AdsProvider?)?.hasInterstitial() == true
    }

    @JvmStatic
    fun initAds(userId: String, appKey: String, units: String, consent: Boolean) {
        // No failure event is sent here, so with no wrapper the init request is lost without any
        // callback.
        launch {
            (wrapper as AdsProvider?)?.initialize(userId, appKey, units, consent)
        }
    }

    @JvmStatic
    fun isInterstitialCappedForPlacement(placement: String): Boolean {
        return (wrapper as AdsProvider?)?.isInterstitialCapped(placement) == true
    }

    @JvmStatic
    fun isRewardedVideoCappedForPlacement(placement: String): Boolean {
        return (wrapper as AdsProvider?)?.isRewardedVideoCapped(placement) == true
    }

    @JvmStatic
    fun loadInterstitial() {
        launch {
            val bridge = wrapper as AdsProvider?
            if (bridge != null) {
                bridge.loadInterstitial()
            } else {
                AdsEvents.onInterstitialFailToLoad()
            }
        }
    }

    @JvmStatic
    fun offerWallAvailability(): Boolean {
        return (wrapper as AdsProvider?)?.isOfferWallAvailable() == true
    }

    @JvmStatic
    fun requestAdsId() {
        // This is the asynchronous counterpart of advertiserId; without a wrapper it answers with
        // onReceiveAdsIdFailed.
        launch {
            val bridge = wrapper as AdsProvider?
            if (bridge != null) {
                bridge.syncAdvertisingId()
            } else {
                AdsEvents.onReceiveAdsIdFailed()
            }
        }
    }

    @JvmStatic
    fun rewardedVideoAvailability(): Boolean {
        return (wrapper as AdsProvider?)?.isRewardedReady() == true
    }

    @JvmStatic
    fun setDynamicUserId(userId: String) {
        launch {
            (wrapper as AdsProvider?)?.setUserId(userId)
        }
    }

    /**
     * A null placement is passed to the provider unchanged, as in the other show calls.
     */
    @JvmStatic
    fun showInterstitial(placement: String?) {
        launch {
            val bridge = wrapper as AdsProvider?
            if (bridge != null) {
                bridge.showInterstitial(placement)
            } else {
                AdsEvents.onInterstitialFailToShow()
            }
        }
    }

    @JvmStatic
    fun showOfferWall(placement: String?) {
        launch {
            val bridge = wrapper as AdsProvider?
            if (bridge != null) {
                bridge.showOfferWall(placement)
            } else {
                AdsEvents.onOfferwallFailToShow()
            }
        }
    }

    @JvmStatic
    fun showRewardedVideo(placement: String?) {
        launch {
            val bridge = wrapper as AdsProvider?
            if (bridge != null) {
                bridge.showRewarded(placement)
            } else {
                AdsEvents.onVideoFailToShow()
            }
        }
    }
}
