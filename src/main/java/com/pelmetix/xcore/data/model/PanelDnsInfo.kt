/*
 * Holds one panel DNS entry decoded from JSON; id, name and url are required.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing `is_primary` key decodes as false.
 */
@Serializable
data class PanelDnsInfo(
    val id: Int,
    val name: String,
    val url: String,
    @SerialName("is_primary") val isPrimary: Boolean = false,
)
