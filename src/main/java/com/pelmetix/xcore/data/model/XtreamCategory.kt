/*
 * Panel category entry. The id and name default to empty strings, and parent_id is decoded by
 * ParentIdSerializer.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamCategory(
    @SerialName("category_id") val categoryId: String = "",
    @SerialName("category_name") val categoryName: String = "",
    @SerialName("parent_id")
    @Serializable(with = ParentIdSerializer::class)
    val parentId: Int? = null,
)
