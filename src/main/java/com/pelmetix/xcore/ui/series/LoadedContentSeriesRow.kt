/*
 * Composes one genre row of a lazy list from its index. It fetches the SeriesGenreRow and runs
 * SeriesGenreRowContent for it under a CompositionLocalProvider that sets LocalBringIntoViewSpec
 * to the supplied default spec. The row keys, the focus registry and the three callbacks pass
 * through unchanged to the row content. Change flags decide whether the body runs or skips, with
 * the same bit rules as the continue-watching card content.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.pelmetix.xcore.data.model.XtreamSeries

@OptIn(InternalComposeApi::class, ExperimentalFoundationApi::class)
class LoadedContentSeriesRow(
    private val items: MutableList<SeriesGenreRow>,
    private val defaultBringIntoViewSpec: BringIntoViewSpec,
    private val rowKeys: List<String>,
    private val registry: TvSeriesRowFocusRegistry,
    private val onSeriesClick: Function2<Int, String, Unit>,
    private val onCardFocused: Function3<XtreamSeries, Int, Int, Unit>,
    private val onCategoryClick: Function2<String, String, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // When the caller gives no scope information (changed and 6 is 0), the composer decides: 4
        // for a changed scope, 2 otherwise.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // The index bits follow the same pattern, with 32 for changed and 16 for unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when dirty and 0x93 equals 146. A call with changed 0 and
        // nothing new gives dirty 18, which still runs the body.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // The index must lie within items, or get throws.
            val row = this.items.get(index)
            composer.startReplaceGroup(922874322)
            sourceInformation(composer, "CN(row)*401@16161L838,399@16032L967:SeriesScreenTv.kt#2s0gu3")
            // Each genre row restores the default bring-into-view behaviour
            (@Composable {
                // A new SeriesGenreRowContent is constructed on every run of this body. It is not
                // remembered, so it holds no state between recompositions.
                CompositionLocalProvider(
                    LocalBringIntoViewSpec.provides(defaultBringIntoViewSpec),
                    SeriesGenreRowContent(
                        row,
                        rowKeys,
                        registry,
                        onSeriesClick,
                        onCardFocused,
                        onCategoryClick
                    ) as @Composable () -> Unit
                )
            } as (Composer, Int) -> Unit)(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // When the body is skipped, the row that was already composed stays in place.
        composer.skipToGroupEnd()
    }
}
