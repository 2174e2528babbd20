package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Title and description arrive Base64-encoded; timestamps are epoch seconds. */
@Serializable
data class XtreamEpgItem(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    @SerialName("start_timestamp") val startTimestamp: String? = null,
    @SerialName("stop_timestamp") val stopTimestamp: String? = null,
    @SerialName("now_playing") val nowPlaying: Int = 0,
)
