/*
 * Descriptive block of a series-info reply. releaseDate has no SerialName, so it matches only the
 * key releaseDate exactly as written. backdrop_path and category_id are renamed, and backdrop_path
 * goes through BackdropPathSerializer.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamSeriesInfoBlock(
    val name: String? = null,
    val cover: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: String? = null,
    @SerialName("backdrop_path")
    @Serializable(with = BackdropPathSerializer::class)
    val backdropPath: List<String>? = null,
    @SerialName("category_id")
    val categoryId: String? = null,
)
