/*
 * Adapts a key function over index and episode into an index-only key lookup for a lazy list.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamEpisode

internal class EpisodesIndexedKey(
    private val key: (index: Int, item: XtreamEpisode) -> Any,
    private val items: List<XtreamEpisode>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
