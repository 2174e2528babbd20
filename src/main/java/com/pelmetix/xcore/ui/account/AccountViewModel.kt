/*
 * Backs the account screen with one AccountState flow, filled from saved credentials and the
 * forced TV mode preference and changed by events passed to onEvent. Logout runs through a dialog
 * flag: a request shows it, dismissal hides it, and confirmation hides it, logs out, clears the
 * playlist cache and then signals the screen once.
 */
package com.pelmetix.xcore.ui.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.local.DebugPreferences
import com.pelmetix.xcore.data.repository.LoginRepository
import com.pelmetix.xcore.data.repository.PlaylistRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    private val loginRepository: LoginRepository,
    private val playlistRepository: PlaylistRepository,
    private val debugPreferences: DebugPreferences,
) : ViewModel() {
    /**
     * Changed only through update, so the coroutines here that each set different fields do not
     * overwrite one another.
     */
    private val _state = MutableStateFlow(AccountState())
    val state: StateFlow<AccountState> = _state.asStateFlow()

    // Emits once after logout has completed
    private val _logoutSignal = Channel<Unit>(Channel.BUFFERED)
    /**
     * The buffered channel lets send return without waiting for a collector, and receiveAsFlow
     * hands each signal to just one collector.
     */
    val logoutSignal: Flow<Unit> = _logoutSignal.receiveAsFlow()

    init {
        viewModelScope.launch {
            // With no saved credentials, dns and username keep their AccountState defaults.
            val credentials = loginRepository.getSavedCredentials()
            if (credentials != null) {
                _state.update { it.copy(
                    dns = credentials.dns,
                    username  = credentials.username,
                ) }
            }
        }
        viewModelScope.launch {
            // State follows the stored preference, so a toggle reaches isTvModeForced only when
            // this flow emits the new value.
            debugPreferences.observeForceTvMode().collect { enabled ->
                _state.update { it.copy(isTvModeForced = enabled) }
            }
        }
    }

    fun onEvent(event: AccountEvent) {
        when (event) {
            AccountEvent.LogoutRequested -> _state.update { it.copy(showLogoutDialog = true) }
            AccountEvent.LogoutDismissed -> _state.update { it.copy(showLogoutDialog = false) }
            AccountEvent.LogoutConfirmed -> performLogout()
            is AccountEvent.TvModeToggled -> toggleTvMode(event.enabled)
        }
    }

    // Persists the forced TV mode preference
    private fun toggleTvMode(enabled: Boolean) {
        viewModelScope.launch {
            debugPreferences.setForceTvMode(enabled)
        }
    }

    // Clears the session and the playlist cache, then signals that logout is done
    private fun performLogout() {
        viewModelScope.launch {
            _state.update { it.copy(isLoggingOut = true, showLogoutDialog = false) }
            loginRepository.logout()
            // Wipe the playlist cache
            playlistRepository.clearCache()
            // Reached only after both calls return; if one throws, no signal is sent and
            // isLoggingOut stays true.
            _logoutSignal.send(Unit)
        }
    }
}
