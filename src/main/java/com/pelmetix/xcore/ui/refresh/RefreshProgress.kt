/*
 * Runs refresh steps in order and reports progress through onState: a Running state before and
 * after each step, then Success, a 1.3 second pause and Idle. Any exception other than
 * cancellation stops the run and reports an Error state instead.
 */
package com.pelmetix.xcore.ui.refresh

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

suspend fun runRefreshSteps(steps: List<RefreshStep>, onState: (RefreshUiState) -> Unit) {
    // An empty list sends no state at all, so the caller's state is left unchanged.
    if (steps.isEmpty()) {
        return
    }

    try {
        val total = steps.size
        // With 4 steps, index 2 reports fraction 0.5 before its action and 0.75 after it.
        steps.forEachIndexed { index, step ->
            onState(
                RefreshUiState(
                    status = RefreshStatus.Running,
                    currentLabel = step.label,
                    currentIndex = index,
                    totalSteps = total,
                    fraction = index.toFloat() / total.toFloat()
                )
            )
            step.action()
            onState(
                RefreshUiState(
                    status = RefreshStatus.Running,
                    currentLabel = step.label,
                    currentIndex = index,
                    totalSteps = total,
                    fraction = (index + 1).toFloat() / total.toFloat()
                )
            )
        }
        onState(
            RefreshUiState(
                status = RefreshStatus.Success,
                totalSteps = total,
                fraction = 1f
            )
        )
        // Keep the success state visible briefly before resetting
        delay(1300)
        onState(RefreshUiState(status = RefreshStatus.Idle))
    } catch (cancelled: CancellationException) {
        // Cancellation is no failure: nothing is reported and the caller's cancellation goes on.
        throw cancelled
    } catch (error: Exception) {
        // The error state keeps only the message and step count; the label and index of the
        // failing step are not included.
        onState(
            RefreshUiState(
                status = RefreshStatus.Error(error.message ?: "Erro desconhecido"),
                totalSteps = steps.size
            )
        )
    }
}
