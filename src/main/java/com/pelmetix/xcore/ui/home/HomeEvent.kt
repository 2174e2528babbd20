/*
 * Defines a sealed set of events, so a when over them can be exhaustive without an else branch;
 * four are singletons and two carry a stream id.
 */
package com.pelmetix.xcore.ui.home

/** Events raised by the home screen. */
sealed interface HomeEvent {
    object Retry : HomeEvent

    data class FavoriteToggled(val streamId: Int) : HomeEvent

    data class EpgRequested(val streamId: Int) : HomeEvent

    object ToggleShowOnlyFavorites : HomeEvent

    object LogoutClicked : HomeEvent

    object EpgDisposeRequested : HomeEvent
}
