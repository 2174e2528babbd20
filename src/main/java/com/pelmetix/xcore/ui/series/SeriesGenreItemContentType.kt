package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

// Maps a list index to the content type of the series at that index.
internal class SeriesGenreItemContentType(
  private val contentType: Function1<XtreamSeries, Any?>,
  private val items: List<XtreamSeries>,
) : Function1<Int, Any?> {
  /**
   * The index must lie within items; the content type may be null.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
