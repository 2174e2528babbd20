/*
 * Descriptive movie details. Most values, rating and duration included, stay as the text the panel
 * sends. duration_secs and backdrop_path are read by custom serializers, the latter into a list of
 * paths. The release date key is releasedate, with no underscore.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamMovieInfo(
    val name: String? = null,
    @SerialName("movie_image") val movieImage: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    @SerialName("releasedate") val releaseDate: String? = null,
    val duration: String? = null,
    @SerialName("duration_secs") @Serializable(with = DurationSecsSerializer::class) val durationSecs: Int? = null,
    val rating: String? = null,
    @SerialName("backdrop_path")
    @Serializable(with = BackdropPathSerializer::class)
    val backdropPath: List<String>? = null,
)
