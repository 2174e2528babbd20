package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * access_token and client are required; decoding fails if either is missing.
 */
@Serializable
data class AuthActivateResponse(
    @SerialName("access_token") val accessToken: String,
    val client: ClientDto,
    /** Optional; null when the response carries no `primary_dns`. */
    @SerialName("primary_dns") val primaryDns: DnsServerDto? = null,
)
