/*
 * Wraps a span lambda written against an XtreamSeries so a lazy grid can call it with a scope and
 * an index. The index is resolved against items before the lambda runs, so an index outside the
 * list throws.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.pelmetix.xcore.data.model.XtreamSeries

class ItemSpanFunction(
    private val span: LazyGridItemSpanScope.(XtreamSeries) -> GridItemSpan,
    private val items: List<XtreamSeries>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = spanAt(scope, index)

    private fun spanAt(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
