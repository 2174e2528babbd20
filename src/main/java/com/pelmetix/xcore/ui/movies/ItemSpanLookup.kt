/*
 * Adapts a per-movie grid span function to the scope-and-index form a lazy grid uses, resolving
 * each index against items; an index outside that list throws.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.pelmetix.xcore.data.model.XtreamMovie

private class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, XtreamMovie) -> GridItemSpan,
    private val items: List<XtreamMovie>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items.get(index))
    }
}
