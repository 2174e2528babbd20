/*
 * Runs a live-TV player screen by publishing one PlayerState flow. loadStream saves the channel as
 * last watched, builds an m3u8 URL from the stored credentials, and then starts the channel's
 * guide. nextChannel and previousChannel look up a neighbour of the current stream id and send it
 * through loadStream. loadEpg starts a loop for each channel that refreshes the guide once its
 * current program has ended and bumps tickCount every 30 s. Each background task is kept in a Job
 * field and cancelled before its replacement starts.
 */
package com.pelmetix.xcore.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.local.LastWatchedChannelStore
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.repository.CurrentPlaylistRepository
import com.pelmetix.xcore.data.repository.EpgRepository
import com.pelmetix.xcore.util.UrlBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PlayerViewModel(
    private val epgRepository: EpgRepository,
    private val currentPlaylistRepository: CurrentPlaylistRepository,
    private val lastWatchedChannelStore: LastWatchedChannelStore,
    private val tokenStore: TokenStore
) : ViewModel() {

    private val _state = MutableStateFlow(PlayerState())
    val state: StateFlow<PlayerState> = _state.asStateFlow()

    /**
     * Holds -1 until the first load. It is set before any coroutine starts, so a next or previous
     * call made during a switch steps from the new channel.
     */
    private var currentStreamId: Int = -1
    private var epgTickJob: Job? = null
    private var loadJob: Job? = null
    private var overlayJob: Job? = null

    companion object {
        private const val EPG_TICK_INTERVAL_MS = 30_000L
    }

    fun loadStream(streamId: Int, channelName: String) {
        currentStreamId = streamId

        viewModelScope.launch {
            // The save runs in its own coroutine outside loadJob, so a quick switch does not
            // cancel it. Its failures are dropped so they never reach the player state.
            try { lastWatchedChannelStore.save(streamId, channelName) } catch (_: Exception) {}
        }

        // A quick switch cancels the earlier load, so it can never finish last and show its channel.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val channels = currentPlaylistRepository.visibleChannels
            val idx = currentPlaylistRepository.indexOf(streamId)
            // Builds a fresh PlayerState instead of copying the old one, so the previous channel's
            // URL, error and guide are cleared while this channel loads. A stream id not found in
            // the list shows index 0.
            _state.value = PlayerState(
                isLoading = true,
                channelName = channelName,
                channelIndex = if (idx >= 0) idx else 0,
                totalChannels = channels.size
            )

            try {
                val creds = tokenStore.getCredentials()
                if (creds == null) {
                    _state.update { it.copy(error = "Sessão expirada. Faça login novamente.", isLoading = false) }
                    return@launch
                }
                val url = UrlBuilder.buildLiveStreamUrl(creds.dns, creds.username, creds.password, streamId, "m3u8")
                if (url == null) {
                    _state.update { it.copy(error = "DNS inválido. Faça login novamente.", isLoading = false) }
                    return@launch
                }
                _state.update { it.copy(streamUrl = url, error = null, isLoading = false) }
                // The guide is only loaded after a URL has been published, so neither error return
                // above starts it.
                loadEpg(streamId)
            } catch (e: CancellationException) {
                // Rethrowing keeps a cancelled load from being caught below and shown as an "Erro"
                // message.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(error = "Erro: ${e.message ?: "desconhecido"}", isLoading = false) }
            }
        }
    }

    fun nextChannel(): Boolean {
        // When the repository has no neighbour, this returns false and leaves the state untouched.
        val next = currentPlaylistRepository.nextChannel(currentStreamId) ?: return false
        loadStream(next.streamId, next.name)
        return true
    }

    fun previousChannel(): Boolean {
        val prev = currentPlaylistRepository.previousChannel(currentStreamId) ?: return false
        loadStream(prev.streamId, prev.name)
        return true
    }

    fun showChannelSwitchOverlay() {
        _state.update { it.copy(showSwitchOverlay = true) }
        // A new switch restarts the 2 s, so an earlier timer cannot hide the overlay too soon.
        overlayJob?.cancel()
        overlayJob = viewModelScope.launch {
            delay(2_000L)
            _state.update { it.copy(showSwitchOverlay = false) }
        }
    }

    private fun loadEpg(streamId: Int) {
        epgTickJob?.cancel()
        // Periodic tick: re-fetches the EPG once the current program has ended, always bumps tickCount
        epgTickJob = viewModelScope.launch {
            // The first fetch is a child of the tick job, so a switch cancels it with the loop and
            // an older channel's guide never lands after the newer one.
            launch {
                val epg = epgRepository.getChannelEpg(streamId)
                _state.update { it.copy(channelEpg = epg) }
            }
            // The loop only ends when its job is cancelled, and each delay is the point where that
            // cancellation takes effect. Suppose a program's endEpoch passes just after a tick.
            // The guide is then refetched on the next tick, up to 30 s late.
            while (true) {
                delay(EPG_TICK_INTERVAL_MS)
                val now = System.currentTimeMillis()
                val current = _state.value.channelEpg?.current
                // If there is no current program, expired stays false, so the guide is not
                // refetched and only tickCount advances.
                val expired = current != null && now >= current.endEpoch
                if (expired) {
                    val fresh = epgRepository.getChannelEpg(streamId)
                    _state.update { it.copy(channelEpg = fresh, tickCount = it.tickCount + 1) }
                } else {
                    _state.update { it.copy(tickCount = it.tickCount + 1) }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the guide loop when the screen's ViewModel is cleared.
        epgTickJob?.cancel()
    }
}
