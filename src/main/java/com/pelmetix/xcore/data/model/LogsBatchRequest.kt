/*
 * Groups LogEntry items into one serializable request body, keeping their list order.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LogsBatchRequest(
    val logs: List<LogEntry>,
)
