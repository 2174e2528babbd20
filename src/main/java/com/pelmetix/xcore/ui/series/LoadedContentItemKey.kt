package com.pelmetix.xcore.ui.series

// Maps a list index to the key of the row at that index.
internal class LoadedContentItemKey(
  private val key: Function1<SeriesGenreRow, Any>,
  private val items: List<SeriesGenreRow>,
) : Function1<Int, Any> {
  /**
   * The index must lie within items, or the lookup throws.
   */
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
