/*
 * Short EPG reply. A missing epg_listings key decodes as an empty list.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class XtreamShortEpgResponse(
    @SerialName("epg_listings") val epgListings: List<XtreamEpgItem> = emptyList(),
)
