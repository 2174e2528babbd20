/*
 * Draws one entry of a lazy list of genre rows. It takes the GenreRow at the given index and shows
 * a SkeletonGenreRow placeholder when the row is a skeleton. Otherwise it shows a GenreRowSection
 * wired to the shared focus registry and the movie click callback. The category callback is built
 * from onCategoryClick and the row, and is kept in the composition so it is rebuilt only when
 * either of them changes. Each call first records whether scope and index changed, then either
 * runs the body or skips the whole group.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class LoadedContentItemContent(
    private val items: List<GenreRow>,
    private val registry: RowFocusRegistry,
    private val onMovieClick: (Int, String) -> Unit,
    private val onCategoryClick: (String, String) -> Unit,
) {

    @OptIn(InternalComposeApi::class)
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val composer = currentComposer
        val changed = 0
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Mark which of scope and index changed unless the caller already knows
        var dirty = changed
        // Bits 2 and 4 record scope as unchanged or changed, and bits 16 and 32 below do the same
        // for index.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Example: with both unchanged, dirty is 2 or 16 = 18, and 18 and 0x93 gives 18, not 146,
        // so the first argument is true. When shouldExecute returns false, control goes to
        // skipToGroupEnd at the bottom.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // index must lie within items, or items[index] throws.
            val row = items[index]
            composer.startReplaceGroup(937144491)
            sourceInformation(composer, "CN(row):MoviesScreenMobile.kt#3b8cn")
            // Each branch opens its own group with a distinct key, so switching a row between
            // skeleton and loaded replaces the old content instead of reusing its slots. Every
            // startReplaceGroup must be matched by endReplaceGroup.
            if (row.isSkeleton) {
                composer.startReplaceGroup(937153697)
                sourceInformation(composer, "273@10180L49")
                SkeletonGenreRow(row.categoryName)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(937247317)
                sourceInformation(composer, "280@10481L53,275@10267L285")
                val categoryId = row.categoryId
                sourceInformationMarkerStart(composer, 722977605, "CC(remember):MoviesScreenMobile.kt#9igjgp")
                // Rebuild the category click callback only when its inputs change
                val invalid = composer.changed(onCategoryClick) or composer.changedInstance(row)
                var remembered = composer.rememberedValue()
                // Composer.Empty marks a slot with nothing stored yet, as on the first
                // composition.
                if (invalid || remembered === Composer.Empty) {
                    remembered = CategoryClick(onCategoryClick, row)
                    composer.updateRememberedValue(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val onCategory = remembered as () -> Unit
                sourceInformationMarkerEnd(composer)
                GenreRowSection(
                    row = row,
                    categoryId = categoryId,
                    registry = registry,
                    onMovieClick = onMovieClick,
                    onCategoryClick = onCategory,
                )
                composer.endReplaceGroup()
            }
            composer.endReplaceGroup()
            // Closes the trace begun above only when tracing is on, so start and end stay paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
