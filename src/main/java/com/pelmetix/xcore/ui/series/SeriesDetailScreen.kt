/*
 * Series detail entry point that picks the TV or mobile screen from LocalIsTv and forwards all
 * five arguments unchanged; the callbacks default to no-ops.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.runtime.Composable

import com.pelmetix.xcore.ui.theme.LocalIsTv

/**
 * Entry point: routes to Mobile or TV implementation.
 */
@Composable
fun SeriesDetailScreen(
    seriesId: Int,
    seriesName: String,
    onBack: () -> Unit = {},
    onPlayEpisode: (episodeId: Int, episodeTitle: String, streamUrl: String, seriesId: Int, seriesName: String, episodeNum: Int, seasonNum: Int, containerExtension: String?, thumbnail: String?, initialPositionMs: Long) -> Unit = { _, _, _, _, _, _, _, _, _, _ -> },
    onRelatedSeriesClick: (seriesId: Int, seriesName: String) -> Unit = { _, _ -> },
) {
    // Reading LocalIsTv here subscribes this composable to it, so a changed value recomposes it
    // and replaces one branch's screen with the other, whose state starts fresh.
    if (LocalIsTv.current) {
        SeriesDetailScreenTv(
            seriesId = seriesId,
            seriesName = seriesName,
            onBack = onBack,
            onPlayEpisode = onPlayEpisode,
            onRelatedSeriesClick = onRelatedSeriesClick,
        )
    } else {
        SeriesDetailScreenMobile(
            seriesId = seriesId,
            seriesName = seriesName,
            onBack = onBack,
            onPlayEpisode = onPlayEpisode,
            onRelatedSeriesClick = onRelatedSeriesClick,
        )
    }
}
