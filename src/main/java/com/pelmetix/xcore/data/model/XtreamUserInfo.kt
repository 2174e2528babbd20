package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** exp_date is epoch seconds as text; see [AccountStatus.evaluate]. */
@Serializable
data class XtreamUserInfo(
    val username: String? = null,
    val status: String? = null,
    @SerialName("exp_date") val expDate: String? = null,
)
