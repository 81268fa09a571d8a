package notifier

import kotlinx.serialization.Serializable

/**
 * One notification as the game schedules it; delay is in milliseconds from now.
 */
@Serializable
data class NotificationData(val id: Int, val title: String, val body: String, val delay: Long)

/**
 * A scheduled notification as stored; triggerAt is wall-clock milliseconds.
 */
@Serializable
data class NotificationRecord(val id: Int, val title: String, val body: String, val triggerAt: Long)
