/*
 * Account-screen actions: asking for, dismissing or confirming logout, and setting TV mode.
 */
package com.pelmetix.xcore.ui.account

sealed interface AccountEvent {
    object LogoutRequested : AccountEvent
    object LogoutDismissed : AccountEvent
    object LogoutConfirmed : AccountEvent
    data class TvModeToggled(val enabled: Boolean) : AccountEvent
}
