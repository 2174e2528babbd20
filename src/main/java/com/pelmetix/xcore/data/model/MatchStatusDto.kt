/*
 * Decoded match status that maps Portuguese JSON keys onto English property names, so every field
 * is optional.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MatchStatusDto(
    val status: String? = null,
    @SerialName("ao_vivo") val live: Boolean = false,
    val minute: String? = null,
    @SerialName("periodo_ou_fase") val phase: String? = null,
    @SerialName("descricao_tempo") val timeDescription: String? = null
)
