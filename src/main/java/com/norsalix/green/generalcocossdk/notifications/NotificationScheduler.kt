/*
 * Persists pending notification records as one JSON list in SharedPreferences and re-arms alarms
 * for them. schedule and removeScheduled each load the list, edit it by id and write it back, so
 * at most one record per id is kept. loadScheduled treats a missing or unreadable entry as an
 * empty list. rescheduleAll deletes records whose trigger time has passed, then sets a broadcast
 * alarm to NotificationPublisher for each remaining one. schedule only stores the record and sets
 * no alarm itself.
 */
package com.norsalix.green.generalcocossdk.notifications

import notifier.NotificationRecord

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import java.util.concurrent.TimeUnit

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object NotificationScheduler {
    /**
     * Ignoring unknown keys lets stored JSON that carries extra fields still decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun schedule(context: Context, notification: NotificationRecord) {
        val preferences = context.getSharedPreferences(
            "notifications_storage",
            Context.MODE_PRIVATE,
        )
        val all = loadScheduled(context).toMutableList()
        // Drops any record with the same id first, so scheduling id 5 twice keeps only the newer
        // entry.
        all.removeAll { isSameId(notification, it) }
        all.add(notification)
        val json = this.json.encodeToString(all)
        // apply writes to disk asynchronously, while later reads in this process see the new value
        // at once.
        preferences.edit().putString("scheduled_notifications", json).apply()
    }

    fun loadScheduled(context: Context): List<NotificationRecord> {
        val preferences =
            context.getSharedPreferences(
                "notifications_storage",
                Context.MODE_PRIVATE
            )

        val json = preferences.getString("scheduled_notifications", null)
            ?: return emptyList()

        // Any decode failure yields an empty list, so the next schedule or removeScheduled
        // overwrites the unreadable entry.
        return try {
            this.json.decodeFromString<List<NotificationRecord>>(json)
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun removeScheduled(context: Context, id: Int) {
        val preferences = context.getSharedPreferences(
            "notifications_storage",
            Context.MODE_PRIVATE,
        )

        val all =
            loadScheduled(context).toMutableList().apply { removeAll { matchesId(id, it) } }
        val json = this.json.encodeToString(all)

        preferences.edit().putString("scheduled_notifications", json).apply()
    }

    fun rescheduleAll(context: Context) {
        val allNotifications = loadScheduled(context)
        val now = System.currentTimeMillis()
        val activeNotifications = mutableListOf<NotificationRecord>()
        val expiredIds = mutableListOf<Int>()

        allNotifications.forEach { notification ->
            when (notification.triggerAt > now) {
                true -> activeNotifications += notification
                else -> expiredIds += notification.id
            }
        }

        // Each expired id triggers its own load and write of the stored list.
        expiredIds.forEach { removeScheduled(context, it) }

        if (activeNotifications.isEmpty()) {
            return
        }

        val config = context.getSharedPreferences("notification_config", Context.MODE_PRIVATE)
        // Missing config keys fall back to these defaults.
        val channelId = config.getString("channel_id", "default_channel") ?: "default_channel"
        val smallIconName = config.getString("small_icon_name", "ic_notification") ?: "ic_notification"
        val largeIconId = config.getInt("large_icon_id", -1)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        activeNotifications.forEach { notification ->
            try {
                val intent = Intent(context, NotificationPublisher::class.java).apply {
                    putExtra("channel_id", channelId)
                    putExtra("large_icon_id", largeIconId)
                    putExtra("notification_body", notification.body)
                    putExtra("notification_title", notification.title)
                    putExtra("small_icon_name", smallIconName)
                    putExtra("notification_id", notification.id)
                }

                // The same request code and the same receiver component give back the same
                // PendingIntent, so re-arming an id replaces its alarm instead of adding a second
                // one.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    notification.id,
                    intent,
                    NotificationPublisher.getPendingIntentFlags()
                )

                // The alarm wakes the device and may fire anywhere in the one-minute window after
                // triggerAt; for example, triggerAt T can fire as late as T + 60000 ms.
                alarmManager.setWindow(
                    AlarmManager.RTC_WAKEUP,
                    notification.triggerAt,
                    TimeUnit.MINUTES.toMillis(1),
                    pendingIntent
                )
            } catch (e: Exception) {}
        }
    }

    private fun matchesId(id: Int, notification: NotificationRecord): Boolean =
        notification.id == id

    private fun isSameId(notification: NotificationRecord, other: NotificationRecord): Boolean =
        other.id == notification.id
}
