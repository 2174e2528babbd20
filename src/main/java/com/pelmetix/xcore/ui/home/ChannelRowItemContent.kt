/*
 * Supplies per-index item content for lazy channel lists: a single stream card inside a row, and
 * whole row sections for mobile and TV. Each class holds its list plus callbacks; when invoked
 * with an index, it looks up that element and hands it to a card or section composable, binding
 * the stream id and name into the click lambdas. Favorite and EPG data are looked up by stream id,
 * so an id that is absent gives no favorite mark and a null EPG entry.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.repository.TelemetryClient

// Renders one channel card of a horizontal channel row.
class ChannelRowItemContent(
    private val items: List<XtreamLiveStream>,
    private val favorites: Set<Int>,
    private val epgByStreamId: Map<Int, ChannelEpg>,
    private val row: ChannelRow,
    private val onChannelClick: (Int, String) -> Unit,
    private val onChannelLongPress: (XtreamLiveStream) -> Unit,
    private val onEpgRequested: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws IndexOutOfBoundsException when the index is outside items, so the caller must
        // pass an index below items.size.
        val stream = items[index]
        ChannelCardRowMobile(
            stream = stream,
            isFavorite = favorites.contains(stream.streamId),
            epg = epgByStreamId[stream.streamId],
            broadcasterLogoResId = row.broadcasterLogoResId,
            onClick = { onChannelClick(stream.streamId, stream.name) },
            onLongClick = { onChannelLongPress(stream) },
            onEpgRequested = { onEpgRequested(stream.streamId) },
        )
    }
}

/**
 * Mobile row section item; favorites and EPG are read from the state on each composition instead
 * of being captured at construction.
 */
class ChannelRowSectionItemContent(
    private val items: List<ChannelRow>,
    private val state: HomeState,
    private val onChannelClick: (Int, String) -> Unit,
    private val onChannelLongPress: (XtreamLiveStream) -> Unit,
    private val onEpgRequested: (Int) -> Unit,
    private val onChannelListClick: (String, String) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        val favorites = state.favorites
        val epgByStreamId = state.epgByStreamId
        // Click handler for the row header, recreated only when the callback or the row changes
        val onListClick =
            remember(onChannelListClick, row) { ChannelRowListClickAction(onChannelListClick, row) }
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

/**
 * TV row section item; unlike the mobile variant it takes favorites directly and holds untyped
 * items, so each entry it is asked for must be a ChannelRow.
 */
internal class ChannelRowSectionItemContentTv(
    private val items: List<Any?>,
    private val favorites: Set<Int>,
    private val firstRowCardFocus: FocusRequester?,
    private val telemetryClient: TelemetryClient,
    private val onChannelClick: (streamId: Int, name: String) -> Unit,
    private val onChannelLongPress: (XtreamLiveStream) -> Unit,
    private val onEpgRequested: (streamId: Int) -> Unit,
    private val onChannelListClick: (rowId: String, rowTitle: String) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, rowIndex: Int) {
        // Any entry that is not a ChannelRow makes this cast throw ClassCastException.
        val row = items[rowIndex] as ChannelRow
        // Only row 0 receives the shared first-card focus requester; every other row, and row 0
        // when that requester is null, gets its own FocusRequester, which is remembered across
        // recompositions.
        ChannelRowSectionTv(
            row = row,
            favorites = favorites,
            rowIndex = rowIndex,
            firstCardFocusRequester = (if (rowIndex == 0) firstRowCardFocus else null) ?: remember { FocusRequester() },
            telemetryClient = telemetryClient,
            onChannelClick = onChannelClick,
            onChannelLongPress = onChannelLongPress,
            onEpgRequested = onEpgRequested,
            onSeeMoreClick = remember(onChannelListClick, row) {
                ChannelRowListClickAction(onChannelListClick, row)
            },
        )
    }
}
