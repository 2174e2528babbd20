/*
 * Decodes a championship from the JSON keys nome and logo_url; either one is null when the key is
 * missing.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChampionshipDto(
    @SerialName("nome") val name: String? = null,
    @SerialName("logo_url") val logoUrl: String? = null
)
