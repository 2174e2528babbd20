/*
 * The decoded football API reply, holding a status flag, optional metadata and the match list.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FootballApiResponse(
    val ok: Boolean = false,
    @SerialName("metadados")
    val metadata: FootballMetadata? = null,
    @SerialName("partidas")
    val matches: List<FootballMatchDto> = emptyList()
)
