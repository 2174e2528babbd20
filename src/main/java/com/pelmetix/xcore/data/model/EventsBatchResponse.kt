/*
 * Reply to an events batch upload; absent fields decode as false and null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class EventsBatchResponse(
    val success: Boolean = false,
    val inserted: Int? = null
)
