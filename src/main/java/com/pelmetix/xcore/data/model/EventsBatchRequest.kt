/*
 * Wraps event entries under a single "events" key as one serializable batch body.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EventsBatchRequest(
    val events: List<EventEntry>,
)
