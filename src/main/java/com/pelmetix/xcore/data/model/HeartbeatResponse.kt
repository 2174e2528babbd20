/*
 * Holds a decoded heartbeat reply; missing keys fall back to false and null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatResponse(
    val success: Boolean = false,
    @SerialName("last_seen_at") val lastSeenAt: String? = null
)
