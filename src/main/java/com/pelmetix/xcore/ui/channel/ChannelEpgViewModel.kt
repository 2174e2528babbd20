/*
 * Fetches one channel's full-day schedule from the repository and publishes it as observable
 * state. Each load call first resets the state to loading under the new channel, with programs and
 * error cleared, then fetches in the view model scope. Success fills the programs, any other
 * exception leaves a fixed error text, and cancellation ends the job without touching state.
 */
package com.pelmetix.xcore.ui.channel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelmetix.xcore.data.repository.EpgRepository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ── ViewModel ─────────────────────────────────────────────────────────────────

class ChannelEpgViewModel(private val epgRepository: EpgRepository) : ViewModel() {

    private val _state = MutableStateFlow(ChannelEpgState())
    val state: StateFlow<ChannelEpgState> = _state.asStateFlow()

    private var loadJob: Job? = null

    fun load(streamId: Int, channelName: String) {
        _state.update {
            it.copy(
                isLoading = true,
                channelName = channelName,
                streamId = streamId,
                programs = emptyList(),
                errorMessage = null,
            )
        }

        // The earlier channel's fetch is cancelled, so a slower one never shows its schedule here.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            try {
                val programs = epgRepository.getFullDayEpg(streamId)
                _state.update { it.copy(isLoading = false, programs = programs, errorMessage = null) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(isLoading = false, errorMessage = "Não foi possível carregar a programação.")
                }
            }
        }
    }
}
