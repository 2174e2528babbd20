/*
 * Draws one genre row of a lazy list from its index. The item at that index must be a GenreRow. It
 * is shown either as a skeleton placeholder or as a full GenreRowTv. Every row is drawn under the
 * supplied default bring-into-view spec. A row is tied to its place in rowKeys and the focus
 * registry by a key built from its category id.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import com.pelmetix.xcore.data.model.XtreamMovie

class GenreRowItemContent(
    private val items: List<Any?>,
    private val defaultBringIntoViewSpec: BringIntoViewSpec,
    private val rowKeys: List<String>,
    private val registry: TvRowFocusRegistry,
    private val onMovieClick: (Int, String) -> Unit,
    private val onCardFocused: (XtreamMovie, Int, Int) -> Unit,
    private val onCategoryClick: (categoryId: String, categoryName: String) -> Unit,
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun LazyItemScope.Content(index: Int) {
                        // Throws ClassCastException if the item at this index is not a GenreRow.
                        val row = items[index] as GenreRow
                        // Gives this row's subtree the default bring-into-view spec, replacing any
                        // spec provided further up, for both skeleton and loaded rows.
                        CompositionLocalProvider(
                            LocalBringIntoViewSpec provides defaultBringIntoViewSpec,
                        ) {
                            if (row.isSkeleton) {
                                SkeletonGenreRowTv(categoryName = row.categoryName)
                            } else {
                                // Example: categoryId 12 gives "row_12", which is then searched
                                // for in rowKeys.
                                val rowKey = "row_${row.categoryId}"
                                // Linear search that yields -1 when rowKeys has no entry for this
                                // row; that -1 is passed on unchanged as rowIndex.
                                val rowIndex = rowKeys.indexOf(rowKey)
                                // Remembered per row so GenreRowTv gets a stable click callback.
                                val rowCategoryClick = remember(onCategoryClick, row) {
                                    { onCategoryClick(row.categoryId, row.categoryName) }
                                }
                                // Movie clicks and card focus are passed through unchanged; only
                                // the category click is bound to this particular row.
                                GenreRowTv(
                                    row = row,
                                    registry = registry,
                                    rowKey = rowKey,
                                    rowIndex = rowIndex,
                                    onMovieClick = onMovieClick,
                                    onCardFocused = onCardFocused,
                                    onCategoryClick = rowCategoryClick,
                                )
                            }
                        }

    }

}
