package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Single log entry in a batch submission.
 */
@Serializable
data class LogEntry(
    val severity: String,
    val tag: String? = null,
    val message: String,
    @SerialName("stack_trace") val stackTrace: String? = null,
    val context: JsonElement? = null,
    /** Timestamp of when the log occurred. */
    @SerialName("occurred_at") val occurredAt: String,
)
