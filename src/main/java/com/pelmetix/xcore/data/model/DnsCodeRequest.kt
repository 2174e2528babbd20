/*
 * Request body with a single value, sent under the key dns.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DnsCodeRequest(
    val dns: String,
)
