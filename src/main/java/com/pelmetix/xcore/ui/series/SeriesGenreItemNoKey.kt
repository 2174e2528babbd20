/*
 * Maps every series to null, ignoring the series entirely.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamSeries

internal object SeriesGenreItemNoKey : Function1<XtreamSeries, Void?> {
  override fun invoke(it: XtreamSeries): Void? = null
}
