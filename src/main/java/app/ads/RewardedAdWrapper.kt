package app.ads

import android.app.Activity
import android.os.Handler
import app.events.AdsEvents
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import java.util.concurrent.TimeUnit
import kotlin.math.pow

internal class RewardedAdWrapper(adUnit: String, activity: Activity) :
	MaxRewardedAdListener {

	private var retryCount = 0
	private val rewardedAd = MaxRewardedAd.getInstance(adUnit, activity)

	private fun reloadAd() {
		rewardedAd.loadAd()
	}

	val isReady: Boolean
		get() = rewardedAd.isReady

	fun removeListener() {
		rewardedAd.setListener(null)
	}

	fun showAd(placement: String?) {
		if (isReady) {
			rewardedAd.showAd(placement)
			// Availability drops as soon as the ad is shown. The next load starts in onAdHidden or
			// onAdDisplayFailed.
			AdsEvents.onVideoAvailabilityChanged(false)
		} else {
			AdsEvents.onVideoFailToShow()
		}
	}

	/**
	 * This runs after rewardedAd is initialised above. The listener is attached before loadAd so
	 * that the first load result reaches this object.
	 */
	init {
		AdsEvents.onVideoAvailabilityChanged(false)
		rewardedAd.setListener(this)
		rewardedAd.loadAd()
	}

	override fun onAdClicked(maxAd: MaxAd) {
		AdsEvents.onVideoClick(maxAd.placement)
	}

	override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
		AdsEvents.onVideoFailToShow()
		AdsEvents.onVideoAvailabilityChanged(false)

		// Always reload if failed to display
		rewardedAd.loadAd()
	}

	override fun onAdDisplayed(maxAd: MaxAd) {
		AdsEvents.onVideoOpen()
	}

	override fun onAdHidden(maxAd: MaxAd) {
		rewardedAd.loadAd() // Reload and request more ads.
		AdsEvents.onVideoClose()
		AdsEvents.onVideoAvailabilityChanged(false)
	}

	/**
	 * Handler() posts to the looper of the calling thread. For example, a 64-second delay becomes
	 * 64000 ms.
	 */
	override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
		// Increment the retry attempt
		//
		// After 6 failures backoff will be capped at 64 seconds.

		retryCount++

		// Next seconds will be 2, 4, 8, 16, 32, 64 and capped at 64 every next retries
		val retryDelay = 2.0.pow((6).coerceAtMost(retryCount)).toLong()

		// Now delay and request another ad
		Handler().postDelayed(
			{
				reloadAd()
			},
			TimeUnit.SECONDS.toMillis(retryDelay)
		)

		// Not dispatching video availability event
	}

	/**
	 * This is the only place availability becomes true. A success also resets the backoff back to
	 * 2 seconds.
	 */
	override fun onAdLoaded(maxAd: MaxAd) {
		retryCount = 0 // Reset retry count

		AdsEvents.onVideoAvailabilityChanged(true)
	}

	override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
		// A null placement or label is sent as an empty string.
		AdsEvents.onVideoReward(
			maxAd.placement ?: "",
			maxReward.label ?: "",
			maxReward.amount
		)
	}
}
