/*
 * Metadata decoded with kotlinx.serialization; two serialized keys map onto English property
 * names, and the defaults cover absent keys.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FootballMetadata(
    @SerialName("atualizado_em") val updatedAt: String? = null,
    @SerialName("total_partidas") val totalMatches: Int = 0,
    val timezone: String? = null
)
