/*
 * Version details decoded with kotlinx.serialization from snake_case keys; input missing
 * version_name, version_code or download_url fails to decode, while other fields default to null
 * or false.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppVersionInfo(
    @SerialName("version_name") val versionName: String,
    @SerialName("version_code") val versionCode: Int,
    @SerialName("changelog") val changelog: String? = null,
    @SerialName("force_update") val forceUpdate: Boolean = false,
    @SerialName("released_at") val releasedAt: String? = null,
    @SerialName("file_size") val fileSize: Long? = null,
    @SerialName("download_url") val downloadUrl: String
)
