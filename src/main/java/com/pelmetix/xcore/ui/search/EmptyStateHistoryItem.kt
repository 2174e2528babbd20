/*
 * Renders the history query at index through HistoryRow, and the click and remove lambdas each
 * pass that captured query to their own callback.
 */
package com.pelmetix.xcore.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.EmptyStateHistoryItem(
    index: Int,
    items: List<String>,
    onHistoryClick: (String) -> Unit,
    onHistoryRemove: (String) -> Unit,
) {
    val query = items[index]
    HistoryRow(query,
        onClick = { onHistoryClick(query) },
        onRemove = { onHistoryRemove(query) },
    )
}
