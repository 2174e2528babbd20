/*
 * Index-based key lookup for the favorites grid, delegating to a per-stream key function.
 */
package com.pelmetix.xcore.ui.home

import com.pelmetix.xcore.data.model.XtreamLiveStream

class FavoritesGridKey(
    private val key: (XtreamLiveStream) -> Any,
    private val items: List<XtreamLiveStream>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
