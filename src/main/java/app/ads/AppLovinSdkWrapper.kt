/*
 * Adapts the AppLovin MAX SDK to the AdsProvider interface, and it serves only rewarded video.
 * Interstitial, offer-wall and capping calls return false or report a failure event at once.
 * initialize drops any earlier rewarded wrapper, applies the do-not-sell flag and the user
 * identifier, and then starts the SDK. The RewardedAdWrapper for the given unit is created only
 * inside the SDK's completion callback, so until then isRewardedReady is false and showRewarded
 * reports a failure. The advertising id can be read directly, or fetched on the IO dispatcher and
 * reported through AdsEvents.
 */
package app.ads

import android.app.Activity
import app.events.AdsEvents
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AppLovinSdkWrapper(
	activity: Activity,
	private val key: String
) : BaseWrapper(activity), AdsProvider {

	/**
	 * Null until SDK initialization completes, and again after each new initialize call until its
	 * callback runs.
	 */
	private var rewardedAd: RewardedAdWrapper? = null

	override fun isRewardedReady(): Boolean {
		return rewardedAd?.isReady ?: false
	}

	override fun isRewardedVideoCapped(placement: String) = false

	override fun showRewarded(placement: String?) {
		// showAd returns Unit, so the fallback only fires when no wrapper exists yet.
		rewardedAd?.showAd(placement)
			?: AdsEvents.onVideoFailToShow()
	}

	override fun hasInterstitial() = false

	override fun isOfferWallAvailable() = false

	override fun isInterstitialCapped(placement: String) = false

	override fun showInterstitial(placement: String?) {
		// Interstitials are not supported by this wrapper

		AdsEvents.onInterstitialFailToShow()
	}

	override fun loadInterstitial() {
		// Interstitials are not supported by this wrapper

		AdsEvents.onInterstitialFailToLoad()
	}

	override fun setUserId(userId: String) {
		// UserId is additional information passed to
		// [AppLovinSdk] instead of being sent later
		// by another function.
	}

	override fun getAdvertisingId(): String? {
		return try {
			AdvertisingIdClient.getAdvertisingIdInfo(activity).id
		} catch (e: Exception) {
			null
		}
	}

	override suspend fun syncAdvertisingId() {
		val id = withContext(Dispatchers.IO) {
			try {
				// The lookup is bounded to 5000 ms, and a timeout throws an exception that the
				// catch below turns into null.
				withTimeout(5000) {
					AdvertisingIdClient.getAdvertisingIdInfo(activity).id
				}
			} catch (e: Exception) {
				null
			}
		}

		// Dispatched even when the id is null, so listeners always get one event per call.
		AdsEvents.onAdsIdReceived(id)
	}

	override fun initialize(
		userId: String,
		appKey: String,
		units: String,
		isConsentGiven: Boolean
	) {
		// Detaching the old listener stops callbacks from the previous ad instance from emitting
		// events after it is replaced.
		rewardedAd?.removeListener()
		rewardedAd = null

		AdsEvents.onVideoAvailabilityChanged(false)

		// Do-not-sell is the inverse of the consent flag, for example no consent gives do-not-sell
		// true.
		AppLovinPrivacySettings.setDoNotSell(!isConsentGiven, activity)

		val initConfig = AppLovinSdkInitializationConfiguration.builder(key, activity)
			.setMediationProvider("max")
			.build()

		// Init SDK
		val sdk = AppLovinSdk.getInstance(activity)
		// key configures the SDK, while appKey is used as the rewarded ad unit.
		sdk.settings.userIdentifier = userId

		sdk.initialize(initConfig) {
			// Constructing the wrapper starts loading its first ad.
			rewardedAd = RewardedAdWrapper(appKey, activity)
		}
	}

	override fun showOfferWall(placement: String?) {
		AdsEvents.onOfferwallFailToShow()
	}

	override fun onDestroy() {
		IronSource.onDestroy()
	}
}
