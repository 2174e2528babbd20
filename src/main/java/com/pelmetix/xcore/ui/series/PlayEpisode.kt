package com.pelmetix.xcore.ui.series

import androidx.compose.runtime.State
import com.pelmetix.xcore.data.model.XtreamEpisode
import com.pelmetix.xcore.ui.player.EpisodePlayerBridge

/**
 * Play [episode]: build context + episode list for the player, then open the player.
 */
private suspend fun playEpisode(
    viewModel: SeriesDetailViewModel,
    episode: XtreamEpisode,
    onPlayEpisode: (Int, String, String, Int, String?, Int, Int, String?, String?, Long) -> Unit,
    initialPositionMs: Long,
    state: State<SeriesDetailState>
) {
    val url = viewModel.getEpisodeStreamUrl(episode.idInt, episode.containerExtension)
    // Prefers movieImage; null when neither image is set.
    val poster = episode.info?.movieImage ?: episode.info?.coverBig
    // A missing or non-numeric episode number becomes 0.
    val ep = episode.episodeNum?.toIntOrNull() ?: 0
    // Falls back to the selected season, then to season 1
    val sn = episode.season ?: state.value.selectedSeason ?: 1
    val title = episode.title ?: "Episódio ${episode.episodeNum ?: ""}"

    // Seasons ascending by key, episodes in list order; a missing episode season falls back to the
    // map key.
    val playerEpisodes = state.value.episodesBySeason
        .entries
        .sortedBy { it.key }
        .flatMap { (s, eps) ->
            eps.map { ep ->
                EpisodePlayerBridge.EpisodeRef(
                    ep.idInt,
                    ep.title ?: "Episódio ${ep.episodeNum ?: ""}",
                    ep.episodeNum?.toIntOrNull() ?: 0,
                    ep.season ?: s,
                    ep.containerExtension,
                    ep.info?.movieImage ?: ep.info?.coverBig
                )
            }
        }

    // Runs before onPlayEpisode, so the bridge already holds this context and list when the player
    // is opened.
    EpisodePlayerBridge.setContext(
        state.value.seriesId,
        state.value.seriesName,
        ep,
        sn,
        episode.containerExtension,
        poster,
        playerEpisodes
    )

    onPlayEpisode(
        episode.idInt,
        title,
        url,
        state.value.seriesId,
        state.value.seriesName,
        ep,
        sn,
        episode.containerExtension,
        poster,
        initialPositionMs
    )
}
