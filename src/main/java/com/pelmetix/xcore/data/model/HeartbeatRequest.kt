/*
 * Heartbeat body whose appVersion serializes under the key app_version and defaults to null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HeartbeatRequest(
    @SerialName("app_version") val appVersion: String? = null
)
