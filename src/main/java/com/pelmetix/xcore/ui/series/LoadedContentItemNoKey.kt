/*
 * Maps every genre row to null, ignoring the row entirely.
 */
package com.pelmetix.xcore.ui.series

internal object LoadedContentItemNoKey : Function1<SeriesGenreRow, Void?> {
  override fun invoke(it: SeriesGenreRow): Void? = null
}
