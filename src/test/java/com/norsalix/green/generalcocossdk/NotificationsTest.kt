/*
 * Checks local notifications. scheduleLocalNotifications takes a JSON array of id, title, body and
 * delay in ms, stores a record per entry and sets an alarm at now plus the delay. Handing the
 * alarm's intent to NotificationPublisher posts the notification on the game channel and removes
 * the stored record. Unscheduling by id clears records and alarms, a new launch re-arms future
 * records and drops past ones, and the launch intent's notification_id is reported to JS, or -1
 * when it is absent.
 */
package com.norsalix.green.generalcocossdk

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.norsalix.green.generalcocossdk.jsb.nativecall.Notifications
import com.norsalix.green.generalcocossdk.notifications.NotificationPublisher
import com.norsalix.green.generalcocossdk.notifications.NotificationScheduler
import notifier.NotificationRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest : AppTest() {
    /**
     * Lists the alarms as Robolectric's AlarmManager shadow holds them.
     */
    private fun alarms(context: Context) = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    @Test
    fun scheduledNotificationsFireThroughThePublisherAndCanBeCancelled() {
        val activity = launch().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val before = System.currentTimeMillis()
        Notifications.scheduleLocalNotifications("""[{"id":7,"title":"Come back","body":"Coins wait","delay":60000}]""")
        val alarm = await("alarm") { alarms(activity).firstOrNull() }
        // The trigger time is now plus the 60000 ms delay, and the 1000 ms slack covers the time
        // spent before the alarm is set.
        assertTrue(alarm.triggerAtTime - before in 60000..61000)
        assertEquals(listOf(7), NotificationScheduler.loadScheduled(activity).map { it.id })

        // Fires the alarm's PendingIntent by hand through the publisher, as the system would at
        // the trigger time.
        NotificationPublisher().onReceive(activity, shadowOf(alarm.operation).savedIntent)
        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).getNotification(7)
        assertEquals("Come back", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Coins wait", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("game", notification.channelId)
        // Tapping the notification reopens the game carrying its id, and getStartNotificationId
        // later reports that extra.
        assertEquals(7, shadowOf(notification.contentIntent).savedIntent.getIntExtra("notification_id", -1))
        // Publishing removes the record, so only notifications still pending stay stored.
        assertEquals(emptyList<NotificationRecord>(), NotificationScheduler.loadScheduled(activity))

        Notifications.scheduleLocalNotifications("""[{"id":8,"title":"t","body":"b","delay":1000}]""")
        // The alarm for 7 stays registered after the publisher ran, so scheduling 8 makes two
        // alarms.
        await("second alarm") { alarms(activity).takeIf { it.size == 2 } }
        Notifications.unscheduleLocalNotifications("[7,8]")
        await("cancelled") { NotificationScheduler.loadScheduled(activity).takeIf { it.isEmpty() } }
        // Unscheduling both ids cancels both alarms and both records.
        assertEquals(0, alarms(activity).size)
    }

    @Test
    fun nothingIsScheduledWithoutPermissionOrFromMalformedJson() {
        val activity = launch().get()
        // POST_NOTIFICATIONS is not granted yet, so even this valid entry must set no alarm.
        Notifications.scheduleLocalNotifications("""[{"id":1,"title":"t","body":"b","delay":1000}]""")
        settledJs()
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With the permission granted, malformed JSON must still set no alarm.
        Notifications.scheduleLocalNotifications("{oops")
        settledJs()
        assertEquals(0, alarms(activity).size)
    }

    @Test
    fun aNewSchedulerRearmsFutureRecordsAndDropsPastOnes() {
        val context = launch().get()
        val now = System.currentTimeMillis()
        // This record is 100 s ahead, while the next one is already 1 ms past.
        NotificationScheduler.schedule(context, NotificationRecord(1, "t", "b", now + 100000))
        NotificationScheduler.schedule(context, NotificationRecord(2, "t", "b", now - 1))
        // Launching again builds a new scheduler, which re-arms record 1 and drops record 2.
        launch()
        assertEquals(listOf(now + 100000), alarms(context).map { it.triggerAtTime })
        assertEquals(listOf(1), NotificationScheduler.loadScheduled(context).map { it.id })
    }

    @Test
    fun startNotificationIdAndPushRegistration() {
        launch(Intent().putExtra("notification_id", 5))
        assertEquals("5", Notifications.getStartNotificationId())
        launch()
        // A launch without the extra reports "-1" as a string.
        assertEquals("-1", Notifications.getStartNotificationId())
        Notifications.registerForPushNotifications()
        // Push registration is expected to fail here and answer its failure callback.
        js("nsdk.notifications.didFailRegisterPushNotifications()")
    }
}
