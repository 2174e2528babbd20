/*
 * Watches a boolean flow for the movies list and sends a telemetry event when a scroll starts more
 * than 600 ms after the last scroll-to-item time. At each scroll start it writes the focused row
 * and the first visible item's offset into the caller-owned states. A flag limits reports to one
 * until a false value resets it. lastScrollToItemAtMs and focusedRowIndex are only read here, so
 * the result depends on their being set elsewhere.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.pelmetix.xcore.data.repository.TelemetryClient
import kotlinx.coroutines.flow.FlowCollector

class UnexpectedScrollCollector(
    private val lazyListState: LazyListState,
    private val telemetryClient: TelemetryClient,
    private val lastScrollToItemAtMs: MutableState<Long>,
    private val focusedRowIndex: MutableState<Int>,
    private val scrollStartFocusedRow: MutableState<Int?>,
    private val scrollStartOffset: MutableState<Int>,
    private val unexpectedScrollAlreadyReported: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A true value is handled as a scroll start and a false value as its end.
        if (value) {
            val now = System.currentTimeMillis()
            // Example: last scroll-to-item at 1000 ms and now at 1500 ms gives 500, which is at
            // most 600, so the scroll counts as requested and is not reported.
            val fromBringIntoView = (now - lastScrollToItemAtMs.value) <= 600L
            // Snapshots are taken at every scroll start, reported or not, so these states always
            // hold the latest start point.
            scrollStartFocusedRow.value = focusedRowIndex.value
            scrollStartOffset.value = lazyListState.firstVisibleItemScrollOffset
            // Sends at most one event between false values, because the flag stays set until a
            // false value clears it.
            if (!fromBringIntoView && !unexpectedScrollAlreadyReported.value) {
                unexpectedScrollAlreadyReported.value = true
                telemetryClient.event(
                    "tv_unexpected_scroll",
                    mapOf(
                        "screen" to "movies",
                        "focused_row_index_at_start" to (scrollStartFocusedRow.value ?: -1),
                        "first_visible_item_index" to lazyListState.firstVisibleItemIndex,
                        "first_visible_item_offset" to scrollStartOffset.value,
                        "ms_since_last_scroll_to_item" to (now - lastScrollToItemAtMs.value),
                    ),
                )
            }
        } else {
            // Clears the flag so the next unexpected scroll start can be reported again.
            unexpectedScrollAlreadyReported.value = false
        }
    }
}
