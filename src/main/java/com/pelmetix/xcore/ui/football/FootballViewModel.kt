/*
 * Holds the football screen state and turns user events into repository loads, dialog changes,
 * toasts and channel navigation. Repository states are mapped into FootballState by one long-lived
 * collector. Match loads run through the repository. A clicked broadcast is either reported as a
 * streaming app or matched against the available channel list. A single match is published on
 * navigateToChannel, which the UI must reset through onNavigationConsumed. Several matches are put
 * in state for the UI to offer a choice.
 */
package com.pelmetix.xcore.ui.football

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelmetix.xcore.data.model.FootballBroadcast
import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.repository.FootballRepoState
import com.pelmetix.xcore.data.repository.FootballRepository
import com.pelmetix.xcore.domain.ChannelMatcher

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class FootballViewModel(
    private val repository: FootballRepository,
    // canais necessários para matching quando broadcast é clicado
    private val getAvailableChannels: suspend () -> List<XtreamLiveStream>
) : ViewModel() {

    /**
     * Single source of UI state; every mutation goes through update so concurrent coroutines don't
     * overwrite each other's fields.
     */
    private val _state = MutableStateFlow(FootballState())
    val state: StateFlow<FootballState> = _state.asStateFlow()

    // canal pendente de navegação resolvido via ChannelMatcher; ao
    // consumir a navegação limpamos apenas o diálogo/seleção em aberto.
    private val _navigateToChannel = MutableStateFlow<XtreamLiveStream?>(null)
    val navigateToChannel: StateFlow<XtreamLiveStream?> = _navigateToChannel.asStateFlow()

    /**
     * Set when a broadcast resolves to exactly one channel and cleared in onNavigationConsumed.
     */
    private var pendingNavigation: XtreamLiveStream? = null

    init {
        // The collector is launched before the first load, so states emitted by that load already
        // have a subscriber.
        observeRepository()
        loadMatches()
    }

    // ─── Repository observation ─────────────────────────────────────────────

    private fun observeRepository() {
        viewModelScope.launch {
            // Loading, Refreshing and Success clear any error, while Error keeps the previous
            // matches visible next to the message. For example, a failed refresh after 10 loaded
            // matches still shows those 10 with the error. Refreshing shows the stale list while
            // new data arrives.
            repository.state.collect { repoState ->
                _state.update { current ->
                    when (repoState) {
                        is FootballRepoState.Idle -> current
                        is FootballRepoState.Loading -> current.copy(
                            isLoading = true,
                            isRefreshing = false,
                            errorMessage = null
                        )
                        is FootballRepoState.Refreshing -> current.copy(
                            isLoading = false,
                            isRefreshing = true,
                            matches = repoState.stale,
                            errorMessage = null
                        )
                        is FootballRepoState.Success -> current.copy(
                            isLoading = false,
                            isRefreshing = false,
                            matches = repoState.matches,
                            errorMessage = null
                        )
                        is FootballRepoState.Error -> current.copy(
                            isLoading = false,
                            isRefreshing = false,
                            errorMessage = repoState.message
                        )
                    }
                }
            }
        }
    }

    // ─── Event dispatcher ───────────────────────────────────────────────────

    fun onEvent(event: FootballEvent) {
        // Retry and Refresh both bypass the cache, while the load from init uses forceRefresh =
        // false.
        when (event) {
            is FootballEvent.Retry -> loadMatches(forceRefresh = true)
            is FootballEvent.Refresh -> loadMatches(forceRefresh = true)
            is FootballEvent.MatchClicked -> openMatchDialog(event.match)
            is FootballEvent.DialogDismissed -> closeMatchDialog()
            is FootballEvent.BroadcastClicked -> resolveBroadcastClick(event.broadcast)
            is FootballEvent.ToastConsumed -> clearToast()
        }
    }

    // ─── Load ────────────────────────────────────────────────────────────────

    private fun loadMatches(forceRefresh: Boolean = false) {
        // Each call launches its own coroutine, and an earlier load still running is not
        // cancelled.
        viewModelScope.launch {
            repository.loadMatches(forceRefresh)
        }
    }

    // ─── Dialog ──────────────────────────────────────────────────────────────

    private fun openMatchDialog(match: FootballMatch) {
        // A non-null selectedMatch is what keeps the match dialog open.
        _state.update { it.copy(selectedMatch = match) }
    }

    private fun closeMatchDialog() {
        _state.update { it.copy(selectedMatch = null) }
    }

    // ─── Resolver broadcast via ChannelMatcher ───────────────────────────────

    /**
     * Classifica um FootballBroadcast via ChannelMatcher: app de streaming (com toast)
     * ou canal não encontrado. Não consulta a lista de canais.
     */
    fun resolveBroadcast(broadcast: FootballBroadcast): BroadcastClickResult {
        // Because the channel list is never consulted, any broadcast that is not a streaming app
        // yields NotFound. The streaming case also sets the toast as a side effect.
        if (ChannelMatcher.isStreamingApp(broadcast)) {
            val message = ChannelMatcher.streamingAppMessage(broadcast)
            _state.update { it.copy(toastMessage = message) }
            return BroadcastClickResult.StreamingApp(message)
        }
        return BroadcastClickResult.NotFound(broadcast.name)
    }

    /**
     * Busca canais correspondentes ao broadcast na lista de canais disponíveis.
     * Se encontrar um, navega. Se múltiplos, a UI mostra diálogo de escolha. Se nenhum, toast.
     */
    private fun resolveBroadcastClick(broadcast: FootballBroadcast) {
        // Streaming apps are handled before channels are fetched, so no suspend call runs for
        // them.
        if (ChannelMatcher.isStreamingApp(broadcast)) {
            val message = ChannelMatcher.streamingAppMessage(broadcast)
            _state.update { it.copy(toastMessage = message) }
            return
        }

        viewModelScope.launch {
            // The channel list is fetched again on every click rather than cached here.
            val channels = getAvailableChannels()
            val matches = ChannelMatcher.findMatchingChannels(broadcast, channels)

            // The number of matches picks the outcome: 0 shows a toast, 1 navigates directly, and
            // 3, for example, stores all three plus the broadcast for a choice dialog.
            when {
                matches.isEmpty() -> {
                    _state.update {
                        it.copy(toastMessage = "Canal '${broadcast.name}' não encontrado na sua lista")
                    }
                }
                matches.size == 1 -> {
                    pendingNavigation = matches.first()
                    // StateFlow ignores a value equal to its current one, so the same channel is
                    // not re-emitted until navigation is consumed and reset to null.
                    _navigateToChannel.value = matches.first()
                }
                else -> {
                    _state.update { it.copy(multipleChannelsForBroadcast = matches, broadcastBeingResolved = broadcast) }
                }
            }
        }
    }

    /**
     * This also closes the match dialog, but multipleChannelsForBroadcast and broadcastBeingResolved
     * stay until onMultipleChannelsDismissed.
     */
    fun onNavigationConsumed() {
        // Resetting to null lets a later click on the same channel emit again.
        _navigateToChannel.value = null
        pendingNavigation = null
        closeMatchDialog()
    }

    fun onChannelChosen(channel: XtreamLiveStream) {
        // A choice from the multiple-channel dialog reuses the same navigation flow, so the UI
        // still has to call onNavigationConsumed afterwards.
        _navigateToChannel.value = channel
    }

    fun onMultipleChannelsDismissed() {
        _state.update { it.copy(multipleChannelsForBroadcast = null, broadcastBeingResolved = null) }
    }

    // ─── Toast ───────────────────────────────────────────────────────────────

    private fun clearToast() {
        // Called once the UI has shown the toast, so the same message is not shown again.
        _state.update { it.copy(toastMessage = null) }
    }
}
