/*
 * Launches the game activity under Robolectric and checks that starting it gives every native-call
 * host a wrapper, that calls and lifecycle events pass between JS, the wrappers and the tracker,
 * and that destroying it releases the hosts again. A second test checks that NEW_INSTALL goes to
 * the tracker once in the first session, even across two launches, and not at all in a later
 * session.
 */
package com.norsalix.green.generalcocossdk

import com.norsalix.green.generalcocossdk.jsb.nativecall.AppsFlyer
import com.norsalix.green.generalcocossdk.jsb.nativecall.Cmp
import com.norsalix.green.generalcocossdk.jsb.nativecall.FaceBook
import com.norsalix.green.generalcocossdk.jsb.nativecall.FireBase
import com.norsalix.green.generalcocossdk.jsb.nativecall.Gdpr
import com.norsalix.green.generalcocossdk.jsb.nativecall.Google
import com.norsalix.green.generalcocossdk.jsb.nativecall.IronSource
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.jsb.nativecall.Store
import com.norsalix.green.generalcocossdk.jsb.nativecall.Utils
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    /**
     * The twelve objects whose wrapper field is checked after start and after destroy.
     */
    private val hosts = listOf(AppsFlyer, Cmp, FaceBook, FireBase, Gdpr, Google, IronSource, Logger, Notifications, Store, Utils, Watchdog)

    @Test
    fun startSetsUpEveryWrapperAndForwardsTheLifecycle() {
        val controller = launch()
        // The host's simple name is the assertion message, so a failure names the host that has no
        // wrapper.
        hosts.forEach { assertNotNull(it.javaClass.simpleName, it.wrapper) }
        assertEquals(GameActivity::class.java, SdkActivity.getInstance()?.javaClass)
        // The first launch posts NEW_INSTALL, and its form carries type "native".
        val install = form("NEW_INSTALL")
        assertEquals("native", install["type"])
        // A call from JS reaches its wrapper, and the answer goes back to JS.
        IronSource.initAds("user", "unit", "[]", true)
        js("nsdk.ads.video.hasChangedAvailability(false)")

        // A low-memory callback on the live activity comes out as a LOW_MEMORY_WARNING form.
        controller.get().onLowMemory()
        form("LOW_MEMORY_WARNING")

        // Runs the teardown callbacks in the order Android would.
        controller.pause().stop().destroy()
        // Every wrapper but the GDPR dialog lets go of its host when the activity goes.
        (hosts - Gdpr).forEach { assertNull(it.javaClass.simpleName, it.wrapper) }
        assertNull(SdkActivity.getInstance())
    }

    @Test
    fun newInstallGoesOutOnceAndOnlyInTheFirstSession() {
        // The first session launches twice, with a full teardown between the launches.
        launch().pause().stop().destroy()
        launch()
        form("NEW_INSTALL")
        // Leaves time for a second NEW_INSTALL to arrive before counting, so a duplicate would
        // fail the count.
        Thread.sleep(500)
        assertEquals(1, server.forms.count { it["event"] == "NEW_INSTALL" })

        server.forms.clear()
        // With preferences wiped, only the session count from incrementSession is left to hold
        // NEW_INSTALL back in the next launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit()
        Logger.incrementSession()
        settledJs()
        launch()
        // A custom event gives a form to wait on before the NEW_INSTALL count is read.
        SdkActivity.sendCustomEvent("LATER")
        form("LATER")
        assertEquals(0, server.forms.count { it["event"] == "NEW_INSTALL" })
    }
}
