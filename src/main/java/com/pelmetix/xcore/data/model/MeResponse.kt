package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

/**
 * Response carrying the client and, when known, its device. `device` may be absent or `null`.
 */
@Serializable
data class MeResponse(
    val client: ClientDto,
    val device: DnsLoginDevice? = null,
)
