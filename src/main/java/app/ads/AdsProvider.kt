/*
 * Declares the ad calls the game relies on: rewarded video, interstitials and an offer wall, each
 * checked by readiness or per-placement caps, plus SDK setup with consent and the user and
 * advertising ids.
 */
package app.ads

import com.norsalix.green.generalcocossdk.CocosBridge

interface AdsProvider : CocosBridge {
    fun isRewardedReady(): Boolean

    fun isRewardedVideoCapped(placement: String): Boolean

    fun showRewarded(placement: String?)

    fun hasInterstitial(): Boolean

    fun isOfferWallAvailable(): Boolean

    fun isInterstitialCapped(placement: String): Boolean

    fun showInterstitial(placement: String?)

    fun loadInterstitial()

    fun setUserId(userId: String)

    fun getAdvertisingId(): String?

    suspend fun syncAdvertisingId()

    fun initialize(userId: String, appKey: String, units: String, isConsentGiven: Boolean)

    fun showOfferWall(placement: String?)
}
