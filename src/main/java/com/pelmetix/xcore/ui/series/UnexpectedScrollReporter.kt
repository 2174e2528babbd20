/*
 * Collects a flow of scrolling flags and logs a telemetry event when a scroll starts too long
 * after the last scrollToItem. The shared already-reported flag is set when reporting and cleared
 * only when false arrives, so later true values within one scroll send nothing. A missing focused
 * row is sent as -1.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.pelmetix.xcore.data.repository.TelemetryClient

import kotlinx.coroutines.flow.FlowCollector

// Reports, once per scroll, a list scroll that began more than 600 ms after the last scrollToItem.
class UnexpectedScrollReporter(
    private val telemetryClient: TelemetryClient,
    private val lazyListState: LazyListState,
    private val lastScrollToItemAtMs: MutableState<Long>,
    private val unexpectedScrollAlreadyReported: MutableState<Boolean>,
    private val focusedRowIndex: MutableState<Int?>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val scrolling = value
        if (scrolling) {
            val now = System.currentTimeMillis()
            // With the last scrollToItem at 1000 ms and now at 1700, the 700 ms gap exceeds 600
            // and reports; at 1500 it would not.
            if (now - lastScrollToItemAtMs.value > 600 && !unexpectedScrollAlreadyReported.value) {
                unexpectedScrollAlreadyReported.value = true
                telemetryClient.event(
                    "tv_unexpected_scroll",
                    mapOf(
                        "screen" to "series",
                        "focused_row_index_at_start" to (focusedRowIndex.value ?: -1),
                        "first_visible_item_index" to lazyListState.firstVisibleItemIndex,
                        "first_visible_item_offset" to lazyListState.firstVisibleItemScrollOffset,
                        "ms_since_last_scroll_to_item" to (now - lastScrollToItemAtMs.value)
                    )
                )
            }
        } else {
            unexpectedScrollAlreadyReported.value = false
        }
    }
}
