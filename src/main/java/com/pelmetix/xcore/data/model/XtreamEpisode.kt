/*
 * Describes one episode decoded from JSON, mapping snake_case keys to properties and decoding
 * season with SeasonSerializer; every property has a default, so absent keys still decode.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamEpisode(
    val id: String = "",
    @SerialName("episode_num") val episodeNum: String? = null,
    val title: String? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
    @Serializable(with = SeasonSerializer::class) val season: Int? = null,
    @SerialName("direct_source") val directSource: String? = null,
    val info: XtreamEpisodeInfo? = null,
    val added: String? = null
) {
    /**
     * Yields 0 when id is empty or not a whole number, so "42" gives 42 but "4.2" gives 0.
     */
    val idInt get() = id.toIntOrNull() ?: 0
}
