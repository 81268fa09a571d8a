/*
 * Sends analytics events, user ids and reported errors to Firebase Analytics and Crashlytics. The
 * init block turns on collection for both services, so each new instance enables them. logEvent
 * passes the optional params string through loadBundle and logs the result. recordException wraps
 * a message and class name in a ReportedException and records it in Crashlytics.
 */
package app.analytics

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.FireBase
import errors.ReportedException
import analytics.FirebaseWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Wrapper class for Firebase Tracking SDK.
 */

class FirebaseTracker(activity: Activity): BaseWrapper(activity), FirebaseWrapper {

    /**
     * Gets the Analytics instance on every call instead of keeping one; a null params string is
     * passed to loadBundle as it is.
     */
    override suspend fun logEvent(eventName: String, params: String?) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        val bundle = loadBundle(params)
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * Crashlytics and Analytics get the same id, so crash reports and events are tied to one user.
     */
    override fun setUserId(userId: String) {
        FirebaseCrashlytics.getInstance().setUserId(userId)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        firebaseAnalytics.setUserId(userId)
    }

    override fun onDestroy() {
        FireBase.onDestroy()
    }

    override suspend fun recordException(message: String, className: String) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        // The throwable is built on the IO dispatcher, then recorded after the coroutine returns
        // from that context.
        crashlytics.recordException(createThrowable(className, message))
    }

    // The message doubles as the file name of the single stack frame.
    private suspend fun createThrowable(className: String, message: String) = withContext(Dispatchers.IO) {
        ReportedException(message).apply {
            stackTrace = arrayOf(StackTraceElement(className, "",  message, 0))
        }
    }

    /**
     * This runs during construction, so collection is already on before any other method of the
     * instance is called.
     */
    init {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true)
    }
}
