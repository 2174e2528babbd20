package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

// Maps a list index to the key of the series at that index.
internal class SeriesGenreItemKey(
  private val key: Function1<XtreamSeries, Any>,
  private val items: List<XtreamSeries>,
) : Function1<Int, Any> {
  /**
   * The index must lie within items, or the lookup throws.
   */
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
