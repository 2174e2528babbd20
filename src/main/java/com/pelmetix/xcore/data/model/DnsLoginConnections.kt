/*
 * Serializable pair of connection counts, used and max, each null when omitted.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DnsLoginConnections(
    val used: Int? = null,
    val max: Int? = null,
)
