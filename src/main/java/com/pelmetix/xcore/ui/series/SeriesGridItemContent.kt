/*
 * Renders one TV grid cell as a CategorySeriesCardTv for the series at the given index of items.
 * Each call first compares scope and index with the composer's stored values to build a dirty
 * mask, and skips to the group end when the mask allows. When it runs, only a series whose id
 * equals the first id in allSeries gets firstCardFocus on its modifier. The click and focus
 * lambdas are kept in the composer's remembered slots and rebuilt only when their callback or the
 * series instance changes; a click reports the id and name, and focus reports the whole series.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.pelmetix.xcore.data.model.XtreamSeries

@OptIn(InternalComposeApi::class)
class SeriesGridItemContent(
    private val items: List<XtreamSeries>,
    private val allSeries: List<XtreamSeries>,
    private val firstCardFocus: FocusRequester,
    private val onSeriesClick: (Int, String) -> Unit,
    private val onCardFocused: (XtreamSeries) -> Unit,
) : (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        var dirty = changed
        // When changed has no bits in 0x6, the composer is asked about scope and sets 0x4 or 0x2;
        // the next line does the same for index with 0x30, 0x20 and 0x10.
        if (changed and 0x6 == 0) dirty = dirty or if (composer.changed(scope)) 0x4 else 0x2
        if (changed and 0x30 == 0) dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        // Example: changed = 0 with both values unchanged gives dirty 0x12; 0x12 and 0x93 is 0x12,
        // not 0x92, so the first argument is true.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1117249557,
                    dirty,
                    -0x1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)",
                )
            }
            // Throws for an index outside items; the focus check below compares against allSeries,
            // which is a separate list.
            val series = items[index]
            composer.startReplaceGroup(-1641393369)
            sourceInformation(composer, "CN(s)*242@9265L37,243@9336L20,239@9131L243:SeriesCategoryListScreenTv.kt#2s0gu3")
            // Only the card of the first series receives the initial focus requester.
            val modifier = (
                if (series.seriesId == allSeries.first().seriesId) {
                    // Matching is by seriesId, so every card sharing the first series' id gets the
                    // requester. first() needs allSeries to be non-empty, or it throws.
                    Modifier.focusRequester(firstCardFocus)
                } else {
                    Modifier
                }
                )
            sourceInformationMarkerStart(composer, 1332537011, "CC(remember):SeriesCategoryListScreenTv.kt#9igjgp")
            // Boolean or does not short-circuit, so both checks run on every pass.
            val clickChanged = composer.changed(onSeriesClick) or composer.changedInstance(series)
            var rememberedClick = composer.rememberedValue()
            // Composer.Empty marks that nothing was remembered yet, so the first pass builds the
            // lambda too.
            if (clickChanged || rememberedClick === Composer.Empty) {
                rememberedClick =
                    {
                        onSeriesClick(series.seriesId, series.name)
                    }
                composer.updateRememberedValue(rememberedClick)
            }
            val onClick = rememberedClick as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1332539266, "CC(remember):SeriesCategoryListScreenTv.kt#9igjgp")
            val focusChanged = composer.changed(onCardFocused) or composer.changedInstance(series)
            var rememberedFocus = composer.rememberedValue()
            if (focusChanged || rememberedFocus === Composer.Empty) {
                rememberedFocus =
                    {
                        onCardFocused(series)
                    }
                composer.updateRememberedValue(rememberedFocus)
            }
            val onFocused = rememberedFocus as () -> Unit
            sourceInformationMarkerEnd(composer)
            (@Composable { CategorySeriesCardTv(series, modifier, onClick, onFocused) } as (Composer, Int) -> Unit)(composer, 0x0)
            // Pairs with startReplaceGroup above; both run only when the body executes.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Leaves the cell's previous composition in place.
            composer.skipToGroupEnd()
        }
    }
}
