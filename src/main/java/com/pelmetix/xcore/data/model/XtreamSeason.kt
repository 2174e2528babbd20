/*
 * Holds one season of a series decoded with kotlinx.serialization; every field defaults to null,
 * so absent keys still decode.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id, season number and episode count go through their own serializers instead of default Int
 * decoding.
 */
@Serializable
data class XtreamSeason(
    @Serializable(with = SeasonIdSerializer::class)
    val id: Int? = null,
    val name: String? = null,
    @SerialName("season_number")
    @Serializable(with = SeasonNumberSerializer::class)
    val seasonNumber: Int? = null,
    @SerialName("episode_count")
    @Serializable(with = EpisodeCountSerializer::class)
    val episodeCount: Int? = null,
    val overview: String? = null,
    val cover: String? = null,
    @SerialName("cover_big")
    val coverBig: String? = null,
    @SerialName("air_date")
    val airDate: String? = null
)
