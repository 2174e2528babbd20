/*
 * Core stream fields of a movie. stream_id goes through StreamIdSerializer and defaults to 0.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamMovieData(
    @SerialName("stream_id")
    @Serializable(with = StreamIdSerializer::class)
    val streamId: Int = 0,
    val name: String? = null,
    @SerialName("category_id") val categoryId: String? = null,
    @SerialName("container_extension") val containerExtension: String? = null,
)
