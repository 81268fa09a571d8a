package watchdog

import android.app.Activity
import com.github.anrwatchdog.ANRWatchDog
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.Watchdog

/**
 * Watches the main thread: it is checked every watchdogTimeoutSeconds, and a stall that has lasted
 * appNotRespondingTriggerSeconds is handed to onAppNotResponding with the main thread's stack.
 */
class WatchdogWrapper(
    activity: Activity,
    appNotRespondingTriggerSeconds: Int,
    watchdogTimeoutSeconds: Int,
    private val onAppNotResponding: (Throwable) -> Unit
) : BaseWrapper(activity) {
    private var watchDog: ANRWatchDog? = null

    init {
        initWatchDog(appNotRespondingTriggerSeconds, watchdogTimeoutSeconds)
    }

    /**
     * Stops the current watchdog and starts one with the new values.
     */
    fun initWatchDog(appNotRespondingTriggerSeconds: Int, watchdogTimeoutSeconds: Int) {
        watchDog?.interrupt()
        watchDog = ANRWatchDog(watchdogTimeoutSeconds * 1000)
            .setReportMainThreadOnly()
            .setANRInterceptor { stalledMillis -> appNotRespondingTriggerSeconds * 1000L - stalledMillis }
            .setANRListener { error -> onAppNotResponding(error) }
            .apply { start() }
    }

    override fun onDestroy() {
        watchDog?.interrupt()
        watchDog = null
        Watchdog.onDestroy()
    }
}
