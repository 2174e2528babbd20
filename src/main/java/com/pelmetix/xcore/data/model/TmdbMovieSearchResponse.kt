/*
 * Models one decoded page of movie search results with its total hit count.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON fields decode to these defaults instead of failing.
 */
@Serializable
data class TmdbMovieSearchResponse(
    val page: Int = 1,
    val results: List<TmdbMovieResult> = emptyList(),
    @SerialName("total_results")
    val totalResults: Int = 0
)
