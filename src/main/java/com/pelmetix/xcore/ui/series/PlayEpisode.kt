/*
 * Starts playback of a series episode by working out its stream URL and display fields, then
 * giving EpisodePlayerBridge the series context and a flattened playlist of every season, then
 * calling the caller's play callback. The bridge context is set before the callback runs.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.runtime.State
import com.pelmetix.xcore.data.model.XtreamEpisode
import com.pelmetix.xcore.ui.player.EpisodePlayerBridge

/**
 * Sets [EpisodePlayerBridge] context for [episode] and plays it.
 */
suspend fun playEpisode(
    model: SeriesDetailViewModel,
    episode: XtreamEpisode,
    onPlayEpisode: (Int, String, String, Int, String, Int, Int, String?, String?, Long) -> Unit,
    initialPositionMs: Long,
    state: State<SeriesDetailState>
) {
    val url = model.getEpisodeStreamUrl(episode.idInt, episode.containerExtension)
    // Uses the cover image when movieImage is null; if both are null, the thumbnail is null.
    val posterUrl = episode.info?.movieImage ?: episode.info?.coverBig
    // A missing or non-numeric number such as "E3" becomes 0.
    val episodeNum = episode.episodeNum?.toIntOrNull() ?: 0
    // Falls back to the currently selected season, then to 1.
    val seasonNum = episode.season ?: state.value.selectedSeason ?: 1
    val mediaTitle = episode.title ?: "Episódio ${episode.episodeNum.orEmpty()}"

    // Playlist entries fall back to their map key as the season, not to the selected season.
    EpisodePlayerBridge.setContext(
        seriesId = state.value.seriesId,
        seriesName = state.value.seriesName,
        episodeNum = episodeNum,
        seasonNum = seasonNum,
        containerExtension = episode.containerExtension,
        episodeThumbnail = posterUrl,
        playlist = state.value.episodesBySeason
            .entries
            .sortedWith(PlayEpisodeSortComparator())
            .flatMap { (s, eps) ->
                eps.map { ep ->
                    EpisodePlayerBridge.EpisodeRef(
                        episodeId = ep.idInt,
                        title = ep.title ?: "Episódio ${ep.episodeNum.orEmpty()}",
                        episodeNum = ep.episodeNum?.toIntOrNull() ?: 0,
                        seasonNum = ep.season ?: s,
                        containerExtension = ep.containerExtension,
                        thumbnail = ep.info?.movieImage ?: ep.info?.coverBig
                    )
                }
            }
    )
    // Arguments are positional, so their order must match the callback's parameter list.
    onPlayEpisode(
        episode.idInt,
        mediaTitle,
        url,
        state.value.seriesId,
        state.value.seriesName,
        episodeNum,
        seasonNum,
        episode.containerExtension,
        posterUrl,
        initialPositionMs
    )
}
