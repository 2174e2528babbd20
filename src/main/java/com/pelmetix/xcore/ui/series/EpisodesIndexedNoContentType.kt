/*
 * Returns a null content type for each episode index, while the list read still rejects
 * out-of-range indexes.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamEpisode

internal class EpisodesIndexedNoContentType(
    private val items: List<XtreamEpisode>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]

        return null
    }
}
