package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Episoden-spezifische Daten, falls im Episode Object vorhanden. */
@Serializable
data class XtreamEpisodeInfo(
    @SerialName("movie_image") val movieImage: String? = null,
    @SerialName("cover_big") val coverBig: String? = null,
    val plot: String? = null,
    val duration: String? = null,
    @SerialName("duration_secs") @Serializable(with = DurationSecsSerializer::class) val durationSecs: Int? = null,
    val rating: JsonElement? = null,
    @SerialName("release_date") val releaseDate: String? = null,
) {
    /** Rating als String (manche Provider liefern String, andere Zahl) */
    val ratingString: String? get() = rating?.toString()?.trim('"')?.takeIf { it.isNotBlank() && it != "0" && it != "null" }
}
