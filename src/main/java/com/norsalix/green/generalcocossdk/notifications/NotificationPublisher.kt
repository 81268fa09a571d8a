/*
 * Receives alarm broadcasts and turns their extras into a posted notification that opens the app's
 * launch activity when tapped. onReceive reads and checks the extras and resolves the small icon
 * by drawable name. It then hands the launch intent to showNotification, which checks the
 * permission and builds and posts the notification under the given id. Afterwards it removes that
 * id from NotificationScheduler's stored list, so rescheduleAll no longer re-arms it.
 */
package com.norsalix.green.generalcocossdk.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

class NotificationPublisher : BroadcastReceiver() {
    private fun showNotification(
        intent: Intent, context: Context, channelId: String, title: String, body: String,
        smallIconId: Int, largeIconId: Int, notificationId: Int
    ) {
        // On Android 13 and up, posting needs the runtime POST_NOTIFICATIONS grant; without it the
        // method returns silently and nothing is shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) { return }

        // The id travels with the launch intent into the activity that the tap opens.
        intent.putExtra("notification_id", notificationId)

        // The notification id doubles as the request code, so each id gets its own PendingIntent;
        // with FLAG_UPDATE_CURRENT, a repeated id replaces the earlier extras.
        val notificationPendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            getPendingIntentFlags()
        )

        val notificationManager = NotificationManagerCompat.from(context)

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(smallIconId)
            .setColor(Color.WHITE)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(notificationPendingIntent)
            .setAutoCancel(true)

        // -1 is onReceive's default for "no large icon"; any other value is decoded as a drawable
        // resource.
        if (largeIconId > -1) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconId))
        }

        val notification = notificationBuilder.build()

        notificationManager.notify(notificationId, notification)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val channelId = intent.getStringExtra("channel_id")
        val smallIconName = intent.getStringExtra("small_icon_name")
        val notificationBody = intent.getStringExtra("notification_body")
        val notificationTitle = intent.getStringExtra("notification_title")
        val largeIconId = intent.getIntExtra("large_icon_id", -1)
        // Both default to -1: a missing large icon is allowed, but a missing id fails the check
        // below.
        val notificationId = intent.getIntExtra("notification_id", -1)

        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // getIdentifier returns 0 for an unknown name, and a null name also maps to 0, so either
        // case fails the smallIconId > 0 check and nothing is posted.
        val smallIconId =
            smallIconName?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }
                ?: 0

        // If any string is missing, the icon is unresolved or the id is negative, the broadcast is
        // dropped without posting anything or clearing storage.
        if (launchIntent != null && channelId != null && notificationBody != null &&
            notificationTitle != null && smallIconId > 0 && notificationId > -1
        ) {
            showNotification(
                launchIntent, context, channelId, notificationTitle, notificationBody,
                smallIconId, largeIconId, notificationId
            )

            // This runs even when showNotification returned early for lack of permission, so the
            // stored record is removed either way.
            NotificationScheduler.removeScheduled(context, notificationId)
        }
    }

    companion object {
        /**
         * Alias that calls getPendingIntentFlags on every read.
         */
        val flags get() = getPendingIntentFlags()

        fun getPendingIntentFlags(): Int {
            // FLAG_IMMUTABLE exists from API 23; from that level it is combined with
            // FLAG_UPDATE_CURRENT, and older versions use only the update flag.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else
                PendingIntent.FLAG_UPDATE_CURRENT
        }
    }
}
