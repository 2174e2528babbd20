/*
 * Renders the genre row at a list index: a placeholder with only its category name while the row
 * is a skeleton, otherwise the full row.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class LoadedContentItemContent(
  private val items: List<SeriesGenreRow>,
  private val onSeriesClick: (Int, String) -> Unit,
  private val onCategoryClick: (String, String) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val row = items[index]
    if (row.isSkeleton) {
      SkeletonSeriesGenreRowMobile(
        categoryName = row.categoryName,
      )
    } else {
      // Binds this row's category id and name, so the row's click takes no arguments.
      val onRowCategoryClick = remember(onCategoryClick, row) {
        {
          onCategoryClick(row.categoryId, row.categoryName)
        }
      }
      SeriesGenreRowMobile(
        row = row,
        onSeriesClick = onSeriesClick,
        onCategoryClick = onRowCategoryClick,
      )
    }
  }
}
