/*
 * Version-check reply. Missing fields decode as needsUpdate false and current null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppVersionResponse(
    @SerialName("needs_update") val needsUpdate: Boolean = false,
    val current: AppVersionInfo? = null,
)
