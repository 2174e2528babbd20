/*
 * Renders the episode at a lazy-list index as a card, pairing it with the watch progress stored
 * under its integer id and wiring its click to the episode.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamEpisode

internal class EpisodesIndexedItem(
    private val items: List<XtreamEpisode>,
    private val episodeProgress: Map<Int, WatchProgress?>,
    private val onEpisodeClick: (XtreamEpisode) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        // An id with no entry yields null progress.
        val progress = episodeProgress[episode.idInt]

        EpisodeCardHbo(episode, progress, { onEpisodeClick(episode) })
    }
}
