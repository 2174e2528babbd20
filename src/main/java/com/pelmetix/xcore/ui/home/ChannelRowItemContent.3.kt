package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.repository.TelemetryClient

/**
 * Renders one row; items must hold only ChannelRow values, otherwise the cast throws.
 */
internal class ChannelRowItemContent(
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
        val row = items[rowIndex] as ChannelRow
        // Only row 0 receives firstRowCardFocus, so the focus target is the first card of the
        // first row.
        ChannelRowSectionTv(
            row = row,
            favorites = favorites,
            rowIndex = rowIndex,
            firstCardFocusRequester = if (rowIndex == 0) firstRowCardFocus else null,
            telemetryClient = telemetryClient,
            onChannelClick = onChannelClick,
            onChannelLongPress = onChannelLongPress,
            onEpgRequested = onEpgRequested,
            onChannelListClick = remember(onChannelListClick, row) {
                // Keyed on callback and row, so the section keeps the same action instance until
                // either changes.
                ChannelRowListClickAction(onChannelListClick, row)
            },
        )
    }
}
