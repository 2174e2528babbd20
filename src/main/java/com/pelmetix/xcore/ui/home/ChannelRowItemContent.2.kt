package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Renders the row for one lazy-list index; the list's item count must not exceed items.size, or
 * the lookup below throws.
 */
class ChannelRowItemContent(
    private val items: List<ChannelRow>,
    private val state: HomeState,
    private val onChannelClick: (Channel, List<String?>) -> Unit,
    private val onChannelLongPress: (Channel) -> Unit,
    private val onEpgRequested: (Channel) -> Unit,
    private val onChannelListClick: (CategoryType, String) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        // Favorites and the EPG map are read from state on each invocation, so every row gets the
        // values current at that composition.
        val favorites = state.favorites
        val epgByStreamId = state.epgByStreamId
        // Click handler for the row header, recreated only when the callback or the row changes
        val onListClick =
            remember(onChannelListClick, row) { ChannelListClickAction(onChannelListClick, row) }
        ChannelRowSectionMobile(
            row,
            favorites,
            epgByStreamId,
            onChannelClick,
            onChannelLongPress,
            onEpgRequested,
            onListClick
        )
    }

}
