/*
 * Draws one placeholder SkeletonCard for a lazy list entry. It checks whether scope and index
 * changed, then either runs the body or skips the group. The item at index is read and cast, so
 * index must be within items and that item must be a Number, or the cast throws.
 */
package com.pelmetix.xcore.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class SkeletonGenreRowItemContent(
    private val items: List<Any?>,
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
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // When shouldExecute returns false, control falls through to skipToGroupEnd instead of
        // drawing the card.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            (items[index] as Number).toInt()
            // The card sits in its own replaceable group, which is closed right after the card is
            // drawn.
            composer.startReplaceGroup(1575771692)
            sourceInformation(composer, "CN(it)*974@33388L14:MoviesScreenMobile.kt#3b8cn")
            SkeletonCard()
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
