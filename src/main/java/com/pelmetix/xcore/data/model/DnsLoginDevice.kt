/*
 * Serializable device record with a required id; name and platform default to null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DnsLoginDevice(
    val id: Long,
    val name: String? = null,
    val platform: String? = null,
)
