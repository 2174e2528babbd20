/*
 * Composes one card of a continue-watching row inside an indexed lazy list. From the slot's index
 * it reads the item, picks a modifier and builds two remembered callbacks, then draws
 * ContinueWatchingSeriesCardTv. Change flags from the caller and from the composer decide whether
 * the body runs or skips to the group end. The click and focus wrappers are cached in the
 * composition and rebuilt only when their inputs change, so recomposition reuses the same
 * instances.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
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
class ContinueWatchingSeriesContent(
    private val items: List<Any?>,
    private val myFirstCardFocus: FocusRequester,
    private val onSeriesClick: (Int, String) -> Unit,
    private val onCardFocused: (XtreamSeries, Int, Int) -> Unit,
    private val rowIndex: Int
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // The scope bits of changed are read first. When they carry nothing (changed and 6 is 0),
        // the composer decides: 4 if the scope changed, 2 if not.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        // The index bits (0x30) follow the same pattern: 32 if the index changed, 16 if not. For
        // example, changed 0 with neither value changed gives dirty 2 or 16 = 18.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when dirty and 0x93 equals 146, that is when bits 2, 16 and 128
        // are set and bit 1 is clear. Dirty 18 gives 18, so the body still runs.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            // Every element reached through an index must be a ContinueWatchingSeriesItem,
            // otherwise this cast throws.
            val item = this.items.get(index) as ContinueWatchingSeriesItem
            composer.startReplaceGroup(1308794427)
            sourceInformation(
                composer,
                "CN(index,item)*834@30686L57,835@30777L47,831@30543L299:SeriesScreenTv.kt#2s0gu3"
            )
            // Only the first card of the row receives the row's focus requester
            val modifier = if (index == 0) {
                Modifier.focusRequester(this.myFirstCardFocus)
            } else {
                Modifier
            }
            sourceInformationMarkerStart(composer, 1150607994, "CC(remember):SeriesScreenTv.kt#9igjgp")
            // The click wrapper is rebuilt when the click callback or the item instance changes,
            // or when the slot is still empty on first composition.
            val clickInvalid = composer.changed(this.onSeriesClick) or composer.changedInstance(item)
            var onClick = composer.rememberedValue()
            if (clickInvalid || onClick === Composer.Empty) {
                onClick = ContinueWatchingSeriesClick(this.onSeriesClick, item)
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1150610896, "CC(remember):SeriesScreenTv.kt#9igjgp")
            // The focus wrapper also captures rowIndex and index, so a change to either one must
            // rebuild it. With dirty index bits 32 the index part is true at once; with 16 it is
            // false and the composer is not asked again.
            val focusInvalid = composer.changed(this.onCardFocused) or composer.changedInstance(item) or
                composer.changed(this.rowIndex) or
                (((dirty and 0x70) xor 0x30) > 32 && composer.changed(index) || (dirty and 0x30) == 32)
            var onFocus = composer.rememberedValue()
            if (focusInvalid || onFocus === Composer.Empty) {
                onFocus = ContinueWatchingCardFocused(this.onCardFocused, item, this.rowIndex, index)
                composer.updateRememberedValue(onFocus)
            }
            sourceInformationMarkerEnd(composer)
            (@Composable {
                ContinueWatchingSeriesCardTv(item, modifier, onClick as () -> Unit, onFocus as () -> Unit)
            } as (Composer, Int) -> Unit)(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Nothing relevant changed, so the card already composed for this slot is kept as it is.
        composer.skipToGroupEnd()
    }
}
