package com.norsalix.green.generalcocossdk

import android.os.Bundle

/**
 * The game's activity: sets up every SDK wrapper with the values from its settings.
 */
class GameActivity : SdkActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, which reads the session count to log a new install.
        initLogger(getString(R.string.tracker_url))
        super.onCreate(savedInstanceState)
        requestLaunchId(getString(R.string.launch_id_url))
        initFaceBook()
        initIronSource(getString(R.string.applovin_sdk_key))
        initNotifications(
            getString(R.string.notification_channel_id),
            getString(R.string.notification_channel_name),
            getString(R.string.notification_channel_description),
            getString(R.string.notification_small_icon),
        )
        initAppsFlyer(getString(R.string.appsflyer_dev_key), getString(R.string.appsflyer_onelink_id))
        initUtils()
        initWatchDog(
            getString(R.string.anr_trigger_seconds).toInt(),
            getString(R.string.watchdog_timeout_seconds).toInt(),
        )
        initGoogle(getString(R.string.google_client_id))
        initCmp(getString(R.string.cmp_domain_id), getString(R.string.cmp_domain_url))
        initFireBase()
        initStore()
        initGdpr {}
    }
}
