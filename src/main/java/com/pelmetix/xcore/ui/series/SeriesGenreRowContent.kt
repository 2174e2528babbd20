/*
 * Draws the body of one genre row. While the row is marked isSkeleton it shows a skeleton
 * placeholder; otherwise it shows the loaded row built by SeriesGenreRowTv. For a loaded row it
 * derives the row's key and its position in rowKeys, and it caches a category-click wrapper in the
 * composition. Each branch sits in its own replace group with a distinct key, so switching between
 * the placeholder and the loaded row discards the other branch's slots.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.pelmetix.xcore.data.model.XtreamSeries

@OptIn(InternalComposeApi::class)
internal class SeriesGenreRowContent(
    private val row: SeriesGenreRow,
    private val rowKeys: List<String>,
    private val registry: TvSeriesRowFocusRegistry,
    private val onSeriesClick: (Int, String) -> Unit,
    private val onCardFocused: (XtreamSeries, Int, Int) -> Unit,
    private val onCategoryClick: (String, String) -> Unit
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C:SeriesScreenTv.kt#2s0gu3")
        // The body runs unless changed and 3 equals 2. With changed 0 the first argument is true,
        // so the body runs.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1611929258,
                    changed,
                    -1,
                    "com.pelmetix.xcore.ui.series.LoadedContentSeriesTv.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SeriesScreenTv.kt:402)"
                )
            }
            // The placeholder needs only the category name; no key, index or callback is computed
            // for it.
            if (this.row.isSkeleton) {
                composer.startReplaceGroup(-1044762361)
                sourceInformation(composer, "403@16237L57")
                (@Composable { SkeletonGenreRowSeriesTv(row.categoryName) } as (Composer, Int) -> Unit)(composer, 0)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-1044627635)
                sourceInformation(composer, "415@16868L53,408@16486L465")
                // For example, categoryId "12" gives "row_12". With rowKeys ["row_7", "row_12"]
                // the row index is 1. A key missing from rowKeys gives -1, which is passed on as
                // it is.
                val rowKey = "row_" + this.row.categoryId
                val rowIndex = this.rowKeys.indexOf(rowKey)
                sourceInformationMarkerStart(composer, -1419154241, "CC(remember):SeriesScreenTv.kt#9igjgp")
                // The wrapper is rebuilt when the category callback or the row instance changes,
                // or on first composition when the slot is still empty.
                val invalid = composer.changed(this.onCategoryClick) or composer.changedInstance(this.row)
                var onRowCategoryClick = composer.rememberedValue()
                if (invalid || onRowCategoryClick === Composer.Empty) {
                    onRowCategoryClick = SeriesGenreCategoryClick(this.onCategoryClick, this.row)
                    composer.updateRememberedValue(onRowCategoryClick)
                }
                sourceInformationMarkerEnd(composer)
                (@Composable {
                    // The registry, onSeriesClick and onCardFocused go straight to
                    // SeriesGenreRowTv; only the category click is wrapped here.
                    SeriesGenreRowTv(
                        row,
                        registry,
                        rowKey,
                        rowIndex,
                        onSeriesClick,
                        onCardFocused,
                        onRowCategoryClick as () -> Unit
                    )
                } as (Composer, Int) -> Unit)(composer, 0)
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
