/*
 * Adapts a per-stream span function to a lazy grid's index-based span lambda. The index is
 * resolved against the held list, and the grid's span scope is passed through unchanged.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.pelmetix.xcore.data.model.XtreamLiveStream

private class FavoritesGridSpan(
    private val span: (LazyGridItemSpanScope, XtreamLiveStream) -> GridItemSpan,
    private val items: List<XtreamLiveStream>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
