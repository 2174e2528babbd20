/*
 * Closed set of user actions the football screen sends to its view model: picking a match or
 * broadcast, retry and refresh, and acknowledging a shown toast or dismissed dialog.
 */
package com.pelmetix.xcore.ui.football

import com.pelmetix.xcore.data.model.FootballBroadcast
import com.pelmetix.xcore.data.model.FootballMatch

sealed interface FootballEvent {
    data class MatchClicked(val match: FootballMatch) : FootballEvent
    data class BroadcastClicked(val broadcast: FootballBroadcast) : FootballEvent
    data object Retry : FootballEvent
    data object Refresh : FootballEvent
    data object ToastConsumed : FootballEvent
    data object DialogDismissed : FootballEvent
}
