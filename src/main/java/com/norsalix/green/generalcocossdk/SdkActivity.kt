/*
 * Hosts the Cocos game activity and passes its lifecycle callbacks on to a set of SDK wrappers
 * that subclasses register through the init methods. Each init method builds one wrapper and hands
 * it, together with its call-host object, to setUpWrapperInstance. That method stores the wrapper
 * on the host and in the set, and replaces any earlier wrapper for that host. A static reference
 * to the live activity is kept from onCreate to onDestroy, and custom events go out as JSON
 * through Logger. The watchdog callback saves ANR reports in shared preferences so that a later
 * initWatchDog call can send them.
 */
package com.norsalix.green.generalcocossdk

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MotionEvent
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import app.ads.AppLovinSdkWrapper
import app.analytics.FirebaseTracker
import app.appsflyer.AppsFlyerSdk
import cmp.CmpWrapper
import facebook.FacebookWrapper
import app.gdpr.GdprDialog
import app.nativebridge.WebBridge
import app.session.SessionTracker
import app.signin.GoogleSignInManager
import store.StoreWrapper
import watchdog.WatchdogWrapper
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
import com.norsalix.green.generalcocossdk.jsb.nativecall.WrappedCallHost
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog
import com.norsalix.green.generalcocossdk.notifications.LocalNotificationScheduler
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import java.io.PrintWriter
import java.io.StringWriter
import org.cocos2dx.lib.Cocos2dxActivity
import org.json.JSONObject

/**
 * Base activity for Cocos games. Forwards lifecycle events to the registered
 * SDK wrappers. Extended by per-game activities.
 */
abstract class SdkActivity : Cocos2dxActivity() {
    /**
     * mutableSetOf keeps insertion order, so wrappers receive each callback in the order they were
     * set up.
     */
    protected val wrappers = mutableSetOf<CocosBridge>()

    companion object {
        private const val NEW_INSTALL_STORAGE_KEY = "NEW_INSTALL_LOGGED"
        private const val ANR_STORAGE_KEY = "ANR_DETECTED"

        // Holds the activity between onCreate and onDestroy; getInstance returns null before and
        // after that window.
        @SuppressLint("StaticFieldLeak")
        private var instance: SdkActivity? = null

        fun getInstance() = instance

        fun sendCustomEvent(
            eventName: String,
            eventParams: JSONObject? = null,
        ) {
            // Example: sendCustomEvent("LOW_MEMORY_WARNING") sends
            // {"event":"LOW_MEMORY_WARNING","type":"native"}, and a "params" key is added only
            // when eventParams is non-null.
            val json =
                JSONObject().apply {
                    put("event", eventName)
                    put("type", "native")
                    if (eventParams != null) {
                        put("params", eventParams)
                    }
                }
            Logger.logCustomEvent(json)
        }
    }

    fun logEvent(
        eventName: String,
        eventParams: JSONObject? = null,
    ) {
        sendCustomEvent(eventName, eventParams)
    }

    private fun logNewInstall() {
        val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val isInstallReported = preferences.getBoolean(NEW_INSTALL_STORAGE_KEY, false)

        // The event is sent only while Logger reports a session count of exactly 1 and the stored
        // flag is unset. The flag is written with apply, asynchronously, and it is what stops the
        // event from repeating.
        if (Logger.sessionCount == 1 && !isInstallReported) {
            logEvent("NEW_INSTALL")
            preferences.edit {
                putBoolean(NEW_INSTALL_STORAGE_KEY, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = this

        this.logNewInstall()
    }

    override fun onPause() {
        super.onPause()

        wrappers.forEach { wrapper -> wrapper.onPause() }
    }

    override fun onResume() {
        super.onResume()

        wrappers.forEach { wrapper -> wrapper.onResume() }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The static reference is cleared first, then each wrapper gets onDestroy. The set is
        // emptied afterwards so the destroyed activity no longer holds the wrappers.
        instance = null
        wrappers.forEach { wrapper -> wrapper.onDestroy() }
        wrappers.clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        wrappers.forEach { wrapper -> wrapper.onNewIntent(intent) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // super is not called, so the activity's default back handling does not run here and only
        // the wrappers see the press.
        wrappers.forEach { wrapper -> wrapper.onBackPressed() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, intent)

        wrappers.forEach { wrapper -> wrapper.onActivityResult(requestCode, resultCode, intent) }
    }

    override fun onLowMemory() {
        super.onLowMemory()

        wrappers.forEach { wrapper -> wrapper.onLowMemory() }
        logEvent("LOW_MEMORY_WARNING")
    }

    override fun dispatchTouchEvent(me: MotionEvent?): Boolean {
        // The touch is reported to the touch-detection utility under a fixed tag before normal
        // dispatch, and the dispatch result is returned unchanged.
        DetectTouchUtils.activityOnTouch("org.coco2dx", me)
        return super.dispatchTouchEvent(me)
    }

    /**
     * Set up SDK instance
     */
    protected fun <T : CocosBridge> setUpWrapperInstance(
        instance: T,
        holder: WrappedCallHost<T>,
    ) {
        val wrapper = holder.wrapper
        // Removing the host's previous wrapper keeps one wrapper per host in the set. For example,
        // calling initFireBase twice leaves only the second FirebaseTracker receiving lifecycle
        // events.
        if (wrapper != null) {
            wrappers.remove(wrapper)
        }

        holder.wrapper = instance
        wrappers.add(instance)
    }

    /**
     * Set up FaceBookWrapper instance
     */
    protected fun initFaceBook() {
        setUpWrapperInstance(FacebookWrapper(this), FaceBook)
    }

    /**
     * Set up Logger instance
     */
    protected fun initLogger(url: String) {
        setUpWrapperInstance(SessionTracker(this, url), Logger)
    }

    protected fun requestLaunchId(url: String) {
        // Unlike the init methods, this registers no wrapper and only forwards the url to Logger.
        Logger.requestLaunchId(url)
    }

    /**
     * Set up IronSource instance
     */
    protected fun initIronSource(key: String) {
        setUpWrapperInstance(AppLovinSdkWrapper(this, key), IronSource)
    }

    /**
     * Set up Notifications instance
     */
    protected fun initNotifications(
        channelId: String,
        channelName: String,
        channelDesc: String,
        smallIconName: String,
    ) {
        // Passes the intent currently returned by getIntent.
        setUpWrapperInstance(
            LocalNotificationScheduler(
                act = this,
                intent = intent,
                channelName = channelName,
                channelDesc = channelDesc,
                channelId = channelId,
                smallIconName = smallIconName,
                largeIconId = -1,
            ),
            Notifications,
        )
    }

    /**
     * Set up AppsFlyer instance
     */
    protected open fun initAppsFlyer(key: String, oneLink: String) {
        // Open, so a subclass can replace how the AppsFlyer wrapper is built.
        setUpWrapperInstance(AppsFlyerSdk(key, oneLink, this), AppsFlyer)
    }

    /**
     * Set up WebBridge instance
     */
    protected fun initUtils() {
        setUpWrapperInstance(WebBridge(this), Utils)
    }

    /**
     * Set up WatchdogWrapper instance
     */
    protected fun initWatchDog(appNotRespondingTriggerSeconds: Int, watchdogTimeoutSeconds: Int) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val eventJsonPayload = preferences.getString(ANR_STORAGE_KEY, null)

        // A report saved by the watchdog callback during an earlier run is sent once and then
        // removed with a synchronous commit, so it is not sent again. Malformed stored text would
        // make the JSONObject constructor throw a JSONException.
        if (eventJsonPayload != null) {
            Logger.logCustomEvent(JSONObject(eventJsonPayload))
            preferences.edit(commit = true) {
                remove(ANR_STORAGE_KEY)
            }
        }

        setUpWrapperInstance(
            WatchdogWrapper(
                this, appNotRespondingTriggerSeconds, watchdogTimeoutSeconds
            ) { appNotRespondingInfo ->
                run {
                    // The reported stack trace is captured as text and sent as the "err"
                    // parameter.
                    val stringWriter = StringWriter()
                    appNotRespondingInfo.printStackTrace(PrintWriter(stringWriter))
                    val timestamp = System.currentTimeMillis()

                    val json =
                        JSONObject().apply {
                            put("event", ANR_STORAGE_KEY)
                            put("type", "native")
                            // The detection time is stored as a millisecond string because the
                            // event is only sent on a later initWatchDog call.
                            put("client_time", "$timestamp")
                            put("params", JSONObject().put("err",
                                stringWriter.toString()
                            ))
                        }

                    // The report is saved rather than logged straight away. The check at the top
                    // of this method reads it back on a later run.
                    preferences.edit {
                        putString(ANR_STORAGE_KEY, json.toString()).commit()
                    }
                }
            }, Watchdog
        )
    }

    /**
     * Set up GoogleSignInManager instance
     */
    protected fun initGoogle(clientId: String) {
        setUpWrapperInstance(GoogleSignInManager(this, clientId), Google)
    }

    /**
     * Set up CMP instance
     */
    protected fun initCmp(domainId: String, domainUrl: String) {
        setUpWrapperInstance(CmpWrapper(this, domainId, domainUrl), Cmp)
    }

    /**
     * Set up Firebase instance
     */
    protected fun initFireBase() {
        setUpWrapperInstance(FirebaseTracker(this), FireBase)
    }

    /**
     * Set up Store instance
     */
    protected fun initStore(){
        setUpWrapperInstance(StoreWrapper(this), Store)
    }

    /**
     * Set up GDPR instance
     */
    protected fun initGdpr(cb: Runnable){
        // The runnable is passed through to GdprDialog, which decides when it runs.
        setUpWrapperInstance(GdprDialog(this, cb), Gdpr)
    }
}
