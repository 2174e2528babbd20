/*
 * Models a VOD info response as two optional parts, each null when absent.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The movie data is read from the JSON key movie_data.
 */
@Serializable
data class XtreamVodInfo(
    val info: XtreamMovieInfo? = null,
    @SerialName("movie_data") val movieData: XtreamMovieData? = null
)
