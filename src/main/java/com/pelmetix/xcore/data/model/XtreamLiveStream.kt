/*
 * Live channel entry in the panel's stream list. num, stream_id, tv_archive and
 * tv_archive_duration are each read by their own serializer rather than by plain Int decoding. A
 * missing stream_id gives streamId 0, and categoryId is a String, the same type as
 * XtreamCategory.categoryId.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamLiveStream(
    @Serializable(with = NumSerializer::class)
    val num: Int? = null,
    val name: String = "",
    @SerialName("stream_id")
    @Serializable(with = StreamIdSerializer::class)
    val streamId: Int = 0,
    @SerialName("stream_icon")
    val streamIcon: String? = null,
    @SerialName("epg_channel_id")
    val epgChannelId: String? = null,
    @SerialName("category_id")
    val categoryId: String? = null,
    @SerialName("tv_archive")
    @Serializable(with = TvArchiveSerializer::class)
    val tvArchive: Int? = null,
    @SerialName("tv_archive_duration")
    @Serializable(with = TvArchiveDurationSerializer::class)
    val tvArchiveDuration: Int? = null,
)
