/*
 * Series entry in the panel's list. num, series_id, rating_5based and backdrop_path use custom
 * serializers that give an Int, an Int, a Float and a list of strings, while rating stays text.
 * seriesId defaults to 0 when the key is absent.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamSeries(
    @Serializable(with = NumSerializer::class)
    val num: Int? = null,
    val name: String = "",
    @SerialName("series_id")
    @Serializable(with = SeriesIdSerializer::class)
    val seriesId: Int = 0,
    val cover: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    val rating: String? = null,
    @SerialName("rating_5based")
    @Serializable(with = Rating5Serializer::class)
    val rating5: Float? = null,
    @SerialName("backdrop_path")
    @Serializable(with = BackdropPathSerializer::class)
    val backdropPath: List<String>? = null,
    @SerialName("category_id")
    val categoryId: String? = null,
)
