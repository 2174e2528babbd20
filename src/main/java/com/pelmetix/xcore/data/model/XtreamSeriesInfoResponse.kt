/*
 * Holds a decoded series-info reply, where each part may be missing and then defaults to null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Episodes stay a raw JsonObject, so callers must read its entries themselves.
 */
@Serializable
data class XtreamSeriesInfoResponse(
    val info: XtreamSeriesInfoBlock? = null,
    val seasons: List<XtreamSeason>? = null,
    val episodes: JsonObject? = null,
)
