/*
 * Collects a Boolean flow and, on a true value, sends one tv_unexpected_scroll telemetry event
 * with the list's current scroll position. It skips the event if the last programmatic
 * scrollToItem was at most 600 ms earlier. Both MutableState holders are shared with the caller,
 * which must store scroll times in lastScrollToItemAtMs.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.pelmetix.xcore.data.repository.TelemetryClient

import kotlinx.coroutines.flow.FlowCollector

// Scrolls starting within this window after a programmatic scrollToItem are expected.
private const val SCROLL_EVENT_GUARD_MS = 600L

internal class ChannelRowScrollReporter(
    private val telemetryClient: TelemetryClient,
    private val lazyListState: LazyListState,
    private val lastScrollToItemAtMs: MutableState<Long>,
    private val unexpectedScrollAlreadyReported: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            val now = System.currentTimeMillis()
            val sinceScrollToItem = now - lastScrollToItemAtMs.value
            // For example, a true 400 ms after scrollToItem is ignored, while one at 900 ms is
            // reported and blocks further reports.
            if (sinceScrollToItem <= SCROLL_EVENT_GUARD_MS || unexpectedScrollAlreadyReported.value) return

            // Set before sending, so a run of true values yields at most one event.
            unexpectedScrollAlreadyReported.value = true
            telemetryClient.event(
                type = "tv_unexpected_scroll",
                data = mapOf(
                    "screen" to "home_channels_rows",
                    "first_visible_item_index" to lazyListState.firstVisibleItemIndex,
                    "first_visible_item_offset" to lazyListState.firstVisibleItemScrollOffset,
                    "ms_since_last_scroll_to_item" to sinceScrollToItem,
                ),
            )
        } else {
            // A false value rearms reporting for the next true.
            unexpectedScrollAlreadyReported.value = false
        }
    }
}
