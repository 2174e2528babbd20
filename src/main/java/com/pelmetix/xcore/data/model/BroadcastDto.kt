/*
 * Maps the JSON keys nome, logo_url and fonte onto name, logoUrl and source; each field is
 * nullable, so an absent key decodes as null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BroadcastDto(
    @SerialName("nome") val name: String? = null,
    @SerialName("logo_url") val logoUrl: String? = null,
    @SerialName("fonte") val source: String? = null
)
