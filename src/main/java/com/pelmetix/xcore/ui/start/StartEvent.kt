/*
 * Start-screen events are a focus change carrying its card, a retry, and removing a
 * continue-watching entry by movie id.
 */
package com.pelmetix.xcore.ui.start

/* ── Events ────────────────────────────────────────────────────────────── */

sealed interface StartEvent {
    data class CardFocused(val item: FocusedHeroItem) : StartEvent
    object Retry : StartEvent
    data class RemoveFromContinueWatching(val movieId: Int) : StartEvent
}
