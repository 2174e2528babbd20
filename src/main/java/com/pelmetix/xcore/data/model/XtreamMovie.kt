/*
 * Describes one movie entry decoded from JSON with kotlinx.serialization, mapping snake_case keys
 * to properties and sending three fields through custom serializers.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to 0, an empty string or null instead of
 * failing.
 */
@Serializable
data class XtreamMovie(
    @SerialName("stream_id")
    @Serializable(with = StreamIdSerializer::class)
    val streamId: Int = 0,
    val name: String = "",
    @Serializable(with = NumSerializer::class)
    val num: Int? = null,
    @SerialName("stream_icon")
    val streamIcon: String? = null,
    val cover: String? = null,
    val rating: String? = null,
    @SerialName("rating_5based")
    @Serializable(with = Rating5Serializer::class)
    val rating5: Float? = null,
    @SerialName("category_id")
    val categoryId: String? = null,
    @SerialName("container_extension")
    val containerExtension: String? = null,
    @SerialName("direct_source")
    val directSource: String? = null
)
