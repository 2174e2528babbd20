/*
 * Runs a list of named suspend steps in order inside viewModelScope and publishes progress through
 * one StateFlow of RefreshUiState. start launches the job, which moves status to Running, then
 * Success, then back to Idle after a pause, or to Error when a step throws. dismiss cancels the
 * stored job and forces Idle.
 */
package com.pelmetix.xcore.ui.refresh

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel genérico para progress de refresh com etapas nomeadas.
 *
 * Apenas um fluxo pode rodar por vez: [start] é ignorado se já houver um em execução
 * ou se a lista de etapas estiver vazia.
 */
class RefreshViewModel : ViewModel() {

    private val _state = MutableStateFlow(RefreshUiState())
    val state: StateFlow<RefreshUiState> = _state.asStateFlow()

    private var job: Job? = null

    fun start(steps: List<RefreshStep>) {
        // Only Running blocks a new flow, so start may run again from Success or Error.
        if (_state.value.status == RefreshStatus.Running || steps.isEmpty()) return

        job = viewModelScope.launch {
            val total = steps.size

            _state.value = RefreshUiState(
                status = RefreshStatus.Running,
                currentLabel = steps.first().label,
                currentIndex = 0,
                totalSteps = total,
                fraction = 0f,
            )

            try {
                steps.forEachIndexed { index, step ->
                    _state.update {
                        // Fraction is set before and after each step: with 4 steps, index 2 shows
                        // 0.5 while running and 0.75 once done.
                        it.copy(
                            currentLabel = step.label,
                            currentIndex = index,
                            fraction = index.toFloat() / total,
                        )
                    }
                    step.action()
                    _state.update { it.copy(fraction = (index + 1).toFloat() / total) }
                }

                _state.update {
                    it.copy(status = RefreshStatus.Success, fraction = 1f)
                }

                // Keeps Success visible for 1.3 s before hiding.
                delay(1_300)

                // A start during this pause sets Running, and this check keeps the old job from
                // resetting it to Idle.
                if (_state.value.status is RefreshStatus.Success) {
                    _state.update { it.copy(status = RefreshStatus.Idle) }
                }
            } catch (e: CancellationException) {
                // dismiss cancelled the flow and has already set Idle, which stays.
                throw e
            } catch (e: Exception) {
                // Error keeps the last label and fraction and stays until dismiss or a new start.
                _state.update {
                    it.copy(status = RefreshStatus.Error(e.message ?: "Erro desconhecido"))
                }
            }
        }
    }

    fun dismiss() {
        // Cancelling makes the running step or the delay throw CancellationException, which the
        // catch rethrows without changing state.
        job?.cancel()
        job = null
        _state.update { it.copy(status = RefreshStatus.Idle) }
    }
}
