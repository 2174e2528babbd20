/*
 * Home and away scores decoded from JSON; either side stays null when its key is absent.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScoreDto(
    @SerialName("mandante") val home: Int? = null,
    @SerialName("visitante") val away: Int? = null
)
