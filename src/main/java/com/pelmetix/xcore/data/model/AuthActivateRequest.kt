/*
 * Activation request body: a required code and an optional device_uuid.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthActivateRequest(
    val code: String,
    @SerialName("device_uuid") val deviceUuid: String? = null,
)
