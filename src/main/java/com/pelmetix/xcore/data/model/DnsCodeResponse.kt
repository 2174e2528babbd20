/*
 * Dns-code reply. Missing keys decode as success false and dns null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DnsCodeResponse(
    val success: Boolean = false,
    val dns: PanelDnsInfo? = null,
)
