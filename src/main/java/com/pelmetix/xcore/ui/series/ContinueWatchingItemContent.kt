/*
 * Renders the continue-watching card at a list index, wiring its click to open the series and its
 * remove action to a shared state holder.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ContinueWatchingItemContent(
  private val items: List<ContinueWatchingSeriesItem>,
  private val onSeriesClick: (Int, String) -> Unit,
  private val itemToRemove: MutableState<ContinueWatchingSeriesItem?>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val item = items[index]
    // Keyed on both callback and item, so a changed callback or a new item at this index rebuilds
    // the handler.
    val onClick = remember(onSeriesClick, item) {
      {
        onSeriesClick(item.series.seriesId, item.series.name)
      }
    }
    // Marks the item for removal; the row shows the confirmation for it.
    val onRemove = remember(item) {
      {
        itemToRemove.value = item
      }
    }
    ContinueWatchingSeriesCardMobile(
      item = item,
      onClick = onClick,
      onRemove = onRemove,
    )
  }
}
