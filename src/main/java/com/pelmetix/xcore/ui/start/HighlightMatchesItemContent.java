/*
 * Draws one compact match card for each lazy-list index, giving every card the same click
 * callback. The boxed invoke unwraps the index and the change flags and delegates to the int
 * overload. That overload folds the change state of scope and index into dirty, runs the body
 * unless both are known unchanged, and otherwise skips the group. The body reads the match at the
 * index and hands it to MatchCardCompact.
 */
package com.pelmetix.xcore.ui.start;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.pelmetix.xcore.data.model.FootballMatch;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

/** Item content of the highlight matches row: one compact match card per item. */
public final class HighlightMatchesItemContent
        implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    private final List<?> items;
    /**
     * One callback is shared by every card, so it receives no hint of which match was clicked.
     */
    private final Function0<Unit> onClick;

    public HighlightMatchesItemContent(List<?> items,
            Function0<Unit> onClick) {
        this.items = items;
        this.onClick = onClick;
    }

    @Override
    public Unit invoke(LazyItemScope scope, Integer index, Composer composer, Integer changed) {
        invoke(scope, index.intValue(), composer, changed.intValue());
        return Unit.INSTANCE;
    }

    public void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        int dirty = changed;
        // Clear bits mean the caller has not reported on the scope, so the composer compares it,
        // recording 4 if changed and 2 if unchanged.
        if ((changed & 6) == 0) dirty |= composer.changed(scope) ? 4 : 2;
        // The index uses the next two bits in the same way: 0x20 if it changed, 0x10 if not.
        if ((changed & 0x30) == 0) dirty |= composer.changed(index) ? 0x20 : 0x10;
        // The body is skipped only when the masked flags equal 0x92.
        if (composer.shouldExecute((dirty & 0x93) != 0x92, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // Throws if the list holds anything other than a FootballMatch at this index.
            FootballMatch match = (FootballMatch) items.get(index);
            // The card is composed inside its own replace group, which is closed before the trace
            // ends.
            composer.startReplaceGroup(158532245);
            ComposerKt.sourceInformation(composer, "CN(match)*445@15511L108:StartScreenMobile.kt#4hhq02");
            // modifier (parameter 1) is left to its default
            MatchCardCompactKt.MatchCardCompact(match, null, onClick, composer, 0, 2);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            // Nothing relevant changed, so the card composed earlier is kept as it is.
            composer.skipToGroupEnd();
        }
    }
}
