/*
 * Draws one channel card in a lazy row. The item at index i is cast to a stream and handed to
 * ChannelCardRowTv along with its favorite flag, its row and card position, the row's broadcaster
 * logo and the telemetry client. Click, long-press and appear callbacks are wrapped in action
 * objects that are remembered per callback and stream.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.repository.TelemetryClient

internal class ChannelCardItemContent(
    private val items: List<Any?>,
    private val firstCardFocusRequester: FocusRequester?,
    private val favorites: Set<Int>,
    private val rowIndex: Int,
    private val row: ChannelRow,
    private val telemetryClient: TelemetryClient,
    private val onChannelClick: (streamId: Int, name: String) -> Unit,
    private val onChannelLongPress: (XtreamLiveStream) -> Unit,
    private val onEpgRequested: (streamId: Int) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope, i: Int) {
        // Every entry in items must be an XtreamLiveStream; any other element, including null,
        // throws here.
        val stream = items[i] as XtreamLiveStream
        // Only card 0 gets the row's focus requester, so requesting focus on it lands at the start
        // of the row; when it is null, no card gets one.
        val firstCardModifier = if (i == 0 && firstCardFocusRequester != null) {
            Modifier.focusRequester(firstCardFocusRequester)
        } else {
            Modifier
        }
        ChannelCardRowTv(
            stream = stream,
            isFavorite = favorites.contains(stream.streamId),
            rowIndex = rowIndex,
            cardIndex = i,
            broadcasterLogoResId = row.broadcasterLogoResId,
            extraFocusModifier = firstCardModifier,
            telemetryClient = telemetryClient,
            onClick = remember(onChannelClick, stream) {
                // Keyed on callback and stream, so the same action object is reused across
                // recompositions until either of them changes.
                ChannelClickAction(onChannelClick, stream)
            },
            onLongPress = remember(onChannelLongPress, stream) {
                ChannelLongPressAction(onChannelLongPress, stream)
            },
            onAppear = remember(onEpgRequested, stream) {
                EpgRequestAction(onEpgRequested, stream)
            },
        )
    }
}
