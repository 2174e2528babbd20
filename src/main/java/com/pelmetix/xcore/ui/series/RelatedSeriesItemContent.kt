/*
 * Renders one entry of a lazy related-series list. It maps the given index to a series in items
 * and shows a RelatedSeriesCardMobile for it, passing the shared click callback. Before drawing,
 * it merges the caller's changed flags with the composer's own checks on scope and index into a
 * dirty mask. That mask decides whether the body runs or the composer keeps this item's earlier
 * output.
 */
package com.pelmetix.xcore.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.pelmetix.xcore.data.model.XtreamSeries

/**
 * Holds the list and click callback so that each call can turn a lazy-list index into its series.
 */
@OptIn(InternalComposeApi::class)
class RelatedSeriesItemContent(
    private val items: List<XtreamSeries>,
    private val onSeriesClick: (Int, String) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Record which arguments changed since the last composition.
        var dirty = changed
        // Bits 1-2 describe scope. If the caller set neither bit, the composer is asked: 0b0100
        // means scope changed and 0b0010 means it did not.
        if (dirty and 0b0110 == 0) {
            dirty = dirty or
                if (composer.changed(scope)) {
                    0b0100
                } else {
                    0b0010
                }
        }
        // Bits 4-5 do the same for index: 0b00100000 means changed and 0b00010000 means unchanged.
        if (dirty and 0b00110000 == 0) {
            dirty = dirty or
                if (composer.changed(index)) {
                    0b00100000
                } else {
                    0b00010000
                }
        }
        // The body runs unless the masked dirty value equals 0b10010010. For example, changed 0
        // with both arguments unchanged gives dirty 0b00010010, which differs from that value, so
        // the body still runs. The lowest bit is passed through as the second argument.
        if (composer.shouldExecute(
                dirty and 0b10010011 != 0b10010010,
                dirty and 0b00000001,
            )
        ) {
            // Trace events are emitted only while a trace is being recorded; the matching end call
            // follows the card.
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // Throws IndexOutOfBoundsException if index is outside items.
            val series = this@RelatedSeriesItemContent.items[index]
            composer.startReplaceGroup(-578156607)
            sourceInformation(composer, "CN(s)*516@19260L60:SeriesDetailScreenMobile.kt#2s0gu3")

            (@Composable {
                // The card gets the series and the same onSeriesClick callback for every row.
                RelatedSeriesCardMobile(
                    series,
                    this@RelatedSeriesItemContent.onSeriesClick,
                )
            } as (Composer, Int) -> Unit)(composer, 0)

            composer.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {

            // Skipping leaves this item's earlier output in place.
            composer.skipToGroupEnd()
        }
    }
}
