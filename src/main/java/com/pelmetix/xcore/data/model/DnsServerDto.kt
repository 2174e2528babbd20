/*
 * Server entry where id, name, url and is_primary are required, and active defaults to true when
 * absent.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DnsServerDto(
    val id: Int,
    val name: String,
    val url: String,
    @SerialName("is_primary") val isPrimary: Boolean,
    val active: Boolean = true,
)
