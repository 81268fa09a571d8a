/*
 * Schedules and cancels local notifications by setting AlarmManager broadcasts to
 * NotificationPublisher, and forwards push-token and permission requests. Construction clears
 * visible notifications, creates the channel, saves the channel and icon settings to shared
 * preferences, re-arms tracked alarms through NotificationScheduler and reads the launching
 * intent's notification id. JSON lists arrive through the suspend entry points and are decoded and
 * applied on one single-thread dispatcher, so scheduling and cancelling run one after another.
 * Each alarm's PendingIntent uses the notification id as its request code, which is how cancelling
 * finds the same alarm again.
 */
package com.norsalix.green.generalcocossdk.notifications

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.Task
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import notifier.NotificationData
import notifier.NotificationRecord
import notifier.NotifierContract
import app.events.NotificationEvents
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class LocalNotificationScheduler(
    act: Activity,
    intent: Intent?,
    channelName: String,
    channelDesc: String,
    private val channelId: String,
    private val smallIconName: String,
    private val largeIconId: Int
) : BaseWrapper(act), NotifierContract {

    private val dispatcher: ExecutorCoroutineDispatcher
    private val alarmManager: AlarmManager
    private var notificationId: Int

    /**
     * Every construction first clears notifications already on screen, then creates the channel
     * before any tracked alarm is restored; notificationId becomes -1 when there is no intent, no
     * extras or no such key.
     */
    init {
        // A single thread means decoding and alarm calls from overlapping coroutines never run at
        // the same time.
        dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

        alarmManager = act.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        cancelAllNotifications()
        createChannel(channelId, channelName, channelDesc)
        saveConfig()
        restoreAlarms()
        notificationId = intent?.extras?.getInt("notification_id", -1) ?: -1
    }

    /**
     * Stores the same channel id and icon values that scheduleAlarm puts into each alarm intent;
     * apply() writes them asynchronously.
     */
    private fun saveConfig() {
        activity.getSharedPreferences("notification_config", Context.MODE_PRIVATE).edit().apply {
            putString("channel_id", channelId)
            putString("small_icon_name", smallIconName)
            putInt("large_icon_id", largeIconId)
            apply()
        }
    }

    private fun createChannel(id: String, name: String, description: String) {
        // Notification channels only exist from Android O, so older versions return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
        channel.enableVibration(true)
        channel.description = description
        // The pattern alternates off and on durations in milliseconds: start at once, vibrate 250,
        // pause 250, vibrate 250.
        channel.vibrationPattern = longArrayOf(0L, 250L, 250L, 250L)
        channel.setSound(
            Settings.System.DEFAULT_NOTIFICATION_URI,
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
        )
        activity.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    private fun scheduleAlarm(data: NotificationData) {
        // The extras carry everything the receiver needs when the alarm fires.
        val intent = Intent(activity, NotificationPublisher::class.java).apply {
            putExtra("notification_title", data.title)
            putExtra("notification_body", data.body)
            putExtra("notification_id", data.id)
            putExtra("channel_id", channelId)
            putExtra("small_icon_name", smallIconName)
            putExtra("large_icon_id", largeIconId)
        }
        // The notification id doubles as the request code
        val pendingIntent = PendingIntent.getBroadcast(
            activity,
            data.id,
            intent,
            NotificationPublisher.flags
        )
        // The delay is added to wall-clock milliseconds; with delay 60000 at time T, the alarm may
        // fire anywhere from T+60000 to T+120000 because of the one-minute window.
        val triggerAt = System.currentTimeMillis() + data.delay

        // Any exception is swallowed; if setWindow throws, the record is never tracked either.
        try {
            alarmManager.setWindow(
                AlarmManager.RTC_WAKEUP,
                triggerAt,
                TimeUnit.MINUTES.toMillis(1), // 1 minute window
                pendingIntent
            )

            // Track scheduled notification
            NotificationScheduler.schedule(
                activity,
                NotificationRecord(
                    id = data.id,
                    title = data.title,
                    body = data.body,
                    triggerAt = triggerAt
                )
            )
        } catch (_: Exception) {
        }
    }

    private fun cancelNotification(id: Int) {
        // No extras are needed here, because PendingIntent matching ignores extras and compares
        // the component and the request code (the id).
        val intent = Intent(activity, NotificationPublisher::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            activity,
            id,
            intent,
            NotificationPublisher.flags // Same flags as used in scheduling
        )
        alarmManager.cancel(pendingIntent)

        // Remove from tracked scheduled notifications
        NotificationScheduler.removeScheduled(activity, id)
    }

    private fun cancelAllNotifications() {
        try {
            val notificationManager = NotificationManagerCompat.from(activity)
            notificationManager.cancelAll()
        } catch (_: Exception) {
        }
    }

    /**
     * The token arrives asynchronously, and onTokenFetched reports success or failure.
     */
    override fun refreshPushToken() {
        com.google.firebase.messaging.FirebaseMessaging.getInstance()
            .token.addOnCompleteListener(::onTokenFetched)
    }

    override fun requestPermission() {
        // Below API 33 nothing is requested; 1001 is the request code passed back with the
        // permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
            androidx.core.app.ActivityCompat.requestPermissions(
                activity,
                arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                1001
            )
        }
    }

    /**
     * Before API 33 notifications need no runtime permission, so the result is always true there.
     */
    fun hasNotificationPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            androidx.core.content.ContextCompat.checkSelfPermission(
                activity,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    override suspend fun scheduleFromJson(jsonData: String?) {
        // Without permission the whole list is dropped silently and nothing is tracked.
        if (!hasNotificationPermission())
            return

        if (jsonData == null) return
        // Malformed JSON decodes to null and the method returns, so a single bad entry rejects the
        // entire list.
        val notifications = withContext(dispatcher) {
            try {
                Json.decodeFromString<List<NotificationData>>(jsonData)
            } catch (_: Exception) {
                null
            }
        } ?: return

        withContext(dispatcher) {
            notifications.forEach { scheduleAlarm(it) }
        }
    }

    /**
     * Unlike scheduling, cancelling does not check notification permission.
     */
    override suspend fun cancelFromJson(jsonData: String?) {
        if (jsonData == null) return
        val ids = withContext(dispatcher) {
            try {
                Json.decodeFromString<List<Int>>(jsonData)
            } catch (_: Exception) {
                null
            }
        } ?: return

        withContext(dispatcher) {
            ids.forEach { cancelNotification(it) }
        }
    }

    /**
     * Re-schedules all tracked alarms.
     * Called on initialization.
     */
    private fun restoreAlarms() {
        NotificationScheduler.rescheduleAll(activity)
    }

    /**
     * Returns -1 when the activity was not opened from a notification that carries an id.
     */
    override fun getNotificationId(): Int {
        return notificationId
    }

    override fun onDestroy() {
        Notifications.onDestroy()
    }

    companion object {
        private fun onTokenFetched(task: Task<*>) {
            if (task.isSuccessful) {
                // The successful result is cast to String and passed on as the registration token.
                NotificationEvents.instance.onRegistered(task.result as String)
            } else {
                NotificationEvents.instance.onRegisterFailed()
            }
        }
    }
}
