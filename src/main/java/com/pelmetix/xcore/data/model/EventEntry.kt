/*
 * Describes one event as JSON with snake_case keys; its payload is arbitrary JSON and the
 * timestamp stays a raw string.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class EventEntry(
    @SerialName("event_type") val eventType: String,
    @SerialName("event_data") val eventData: JsonElement? = null,
    @SerialName("occurred_at") val occurredAt: String,
)
