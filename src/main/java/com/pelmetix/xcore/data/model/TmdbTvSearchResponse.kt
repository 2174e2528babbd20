package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

/** TMDB TV search response page. */
@Serializable
data class TmdbTvSearchResponse(
    val page: Int = 1,
    val results: List<TmdbTvResult> = emptyList(),
    @SerialName("total_results") val totalResults: Int = 0,
)
