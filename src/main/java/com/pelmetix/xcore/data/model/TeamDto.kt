/*
 * Holds one team as decoded from JSON with kotlinx.serialization, mapping each JSON key to a
 * differently named property.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a missing key decodes to null instead of failing.
 */
@Serializable
data class TeamDto(
    @SerialName("nome") val fullName: String? = null,
    @SerialName("nome_curto") val shortName: String? = null,
    @SerialName("escudo_svg") val crestSvg: String? = null,
    @SerialName("escudo_url") val crestUrl: String? = null
)
