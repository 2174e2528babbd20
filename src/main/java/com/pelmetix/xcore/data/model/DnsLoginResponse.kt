/*
 * Login reply decoded by kotlinx.serialization; every field has a default, so missing keys give
 * false or null instead of failing.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DnsLoginResponse(
    val success: Boolean = false,
    @SerialName("access_token") val accessToken: String? = null,
    val device: DnsLoginDevice? = null,
    val dns: PanelDnsInfo? = null,
    val connections: DnsLoginConnections? = null,
    val error: PanelErrorBody? = null,
)
