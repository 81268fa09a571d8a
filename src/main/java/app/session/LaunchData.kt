package app.session

import kotlinx.serialization.Serializable

/**
 * The launch-id endpoint's answer.
 */
@Serializable
data class LaunchData(val launchId: Int)
