/*
 * Bundles one series' optional info block with its seasons and its episodes grouped by an integer
 * season key.
 */
package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.model.XtreamEpisode
import com.pelmetix.xcore.data.model.XtreamSeason
import com.pelmetix.xcore.data.model.XtreamSeriesInfoBlock

data class SeriesInfoResult(
    val info: XtreamSeriesInfoBlock?,
    val seasons: List<XtreamSeason>,
    val episodesBySeason: Map<Int, List<XtreamEpisode>>
)
