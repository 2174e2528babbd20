/*
 * Collects a boolean flow and sends a telemetry event when it emits true more than 600 ms after
 * the last recorded scrollToItem. Shared state holds the time of that scrollToItem, a flag that
 * allows only one report per scroll, and the focused row index sent with the event.
 */
package com.pelmetix.xcore.ui.football

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.pelmetix.xcore.data.repository.TelemetryClient

import kotlinx.coroutines.flow.FlowCollector

class UnexpectedScrollCollector(
    private val telemetryClient: TelemetryClient,
    private val lazyListState: LazyListState,
    private val lastScrollToItemAtMsState: MutableState<Long>,
    private val unexpectedScrollAlreadyReportedState: MutableState<Boolean>,
    private val focusedRowIndexState: MutableState<Int?>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            val now = System.currentTimeMillis()
            // Example: a scrollToItem at 1000 ms and a current time of 1700 ms give 700, which is
            // over the 600 ms limit.
            val msSinceLastScroll = now - lastScrollToItemAtMsState.value
            // Scrolls more than 600 ms after the last scrollToItem are reported, once per scroll.
            if (msSinceLastScroll > 600 && !unexpectedScrollAlreadyReportedState.value) {
                unexpectedScrollAlreadyReportedState.value = true
                telemetryClient.event(
                    "tv_unexpected_scroll",
                    mapOf(
                        "screen" to "football",
                        "focused_row_index_at_start" to (focusedRowIndexState.value ?: -1),
                        "first_visible_item_index" to lazyListState.firstVisibleItemIndex,
                        "first_visible_item_offset" to lazyListState.firstVisibleItemScrollOffset,
                        "ms_since_last_scroll_to_item" to msSinceLastScroll,
                    ),
                )
            }
        } else {
            // Clearing the flag on false lets the next scroll be reported.
            unexpectedScrollAlreadyReportedState.value = false
        }
    }
}
