/*
 * Renders the series card at a list index, its click passing the series id and name to the
 * callback.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.pelmetix.xcore.data.model.XtreamSeries

internal class SeriesGenreItemContent(
  private val items: List<XtreamSeries>,
  private val onSeriesClick: (Int, String) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val series = items[index]
    // Rebuilt only when the callback or the series at this index changes.
    val onClick = remember(onSeriesClick, series) {
      {
        onSeriesClick(series.seriesId, series.name)
      }
    }
    GenreSeriesCardMobile(
      series = series,
      onClick = onClick,
    )
  }
}
