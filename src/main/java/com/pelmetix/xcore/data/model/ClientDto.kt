/*
 * Decodes a client from JSON; a missing id, name, email or status fails decoding, while a missing
 * phone or plan becomes null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClientDto(
    val id: Int,
    val name: String,
    val email: String,
    val phone: String? = null,
    val status: String,
    val plan: PlanDto? = null
)
