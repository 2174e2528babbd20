package com.pelmetix.xcore.ui.series

// Maps a list index to the content type of the row at that index.
internal class LoadedContentItemContentType(
  private val contentType: Function1<SeriesGenreRow, Any?>,
  private val items: List<SeriesGenreRow>,
) : Function1<Int, Any?> {
  /**
   * The index must lie within items; a null content type is allowed.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
