/*
 * Login reply. userInfo is null when the panel sends no user_info object.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamLoginResponse(
    @SerialName("user_info") val userInfo: XtreamUserInfo? = null,
)
