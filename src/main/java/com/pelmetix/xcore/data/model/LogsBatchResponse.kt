/*
 * Decoded reply whose omitted fields default to success false and inserted null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LogsBatchResponse(
    val success: Boolean = false,
    val inserted: Int? = null
)
