/*
 * Drives the IronSource bridge in a launched game and waits for the JS callbacks it evaluates,
 * then calls RewardedAdWrapper's listener methods directly. The second test measures the retry
 * delay after each failed load by reading the main looper's next scheduled task.
 */
package com.norsalix.green.generalcocossdk

import android.os.Looper
import android.os.SystemClock
import app.ads.RewardedAdWrapper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsTest : AppTest() {
    /**
     * Builds a proxy of interface T in which each method returns the answer listed under its name,
     * and null for methods that are not listed.
     */
    private inline fun <reified T> fake(vararg answers: Pair<String, Any?>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            answers.toMap()[method.name]
        } as T

    @Test
    fun adCallsReachAppLovinAndAnswerJs() {
        launch()
        IronSource.initAds("user", "unit", "[]", false)
        // Waits for the availability report that initAds triggers before reading availability
        // back.
        js("nsdk.ads.video.hasChangedAvailability(false)")
        assertFalse(IronSource.rewardedVideoAvailability())

        IronSource.showRewardedVideo("menu")
        IronSource.loadInterstitial()
        IronSource.showInterstitial("menu")
        IronSource.showOfferWall("menu")
        // With no ad loaded, each show or load call is expected to answer its failure callback.
        js("nsdk.ads.video.didFailToShow()")
        js("nsdk.ads.interstitial.didFailToLoad()")
        js("nsdk.ads.interstitial.didFailToShow()")
        js("nsdk.ads.offerwall.didFailToShowWithError()")
        assertFalse(IronSource.hasInterstitial() || IronSource.offerWallAvailability())
        assertFalse(IronSource.isInterstitialCappedForPlacement("menu") || IronSource.isRewardedVideoCappedForPlacement("menu"))

        IronSource.requestAdsId()
        // The ads id request answers JS with null in this environment.
        js("nsdk.ads.onReceiveAdsId(null)")
    }

    @Test
    fun rewardedAdAnnouncesLoadsAndRewardsAndBacksOffOnFailures() {
        val activity = launch().get()
        // The app builds this wrapper after initAds has handed AppLovin its key.
        IronSource.initAds("user", "unit", "[]", true)
        settledJs()
        val ad = RewardedAdWrapper("unit", activity)
        val maxAd = fake<MaxAd>("getPlacement" to "menu")
        ad.onAdLoaded(maxAd)
        js("nsdk.ads.video.hasChangedAvailability(true)")
        ad.onUserRewarded(maxAd, fake<MaxReward>("getLabel" to "coins", "getAmount" to 5))
        js("""nsdk.ads.video.didReceiveRewardForPlacement("menu","coins",5)""")

        val looper = shadowOf(Looper.getMainLooper())
        val delays = (1..7).map {
            ad.onAdLoadFailed("unit", fake<MaxError>())
            // The delay is the next main-looper task's time minus the current uptime in ms, and
            // running the queue afterwards fires that retry so the next failure schedules afresh.
            val delay = looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()
            looper.runToEndOfTasks()
            delay / 1000
        }
        // Each consecutive failure doubles the delay from 2 s and caps it at 64 s, giving 2, 4, 8,
        // 16, 32, 64 and then 64 again.
        assertEquals(listOf(2L, 4, 8, 16, 32, 64, 64), delays)
    }
}
