/*
 * Draws a full-screen refresh overlay from a RefreshUiState. While work runs it shows a spinner, a
 * step counter and a progress bar. On success it shows one bold line, and on error it shows the
 * message and a close button. The caller owns visibility and dismissal: the overlay only reads
 * state and calls onDismiss, either from the close button on error or from the back key when
 * nothing is running.
 */
package com.pelmetix.xcore.ui.refresh

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Overlay de progresso de refresh para celular: a versão simples do [RefreshProgressOverlayTv].
 */
@Composable
fun RefreshProgressOverlay(
    state: RefreshUiState,
    onDismiss: () -> Unit,
) {
    // When hidden, the composable returns before BackHandler is registered, so back presses then
    // reach the screen's other handlers.
    if (!state.isVisible) return

    // The handler is always enabled while the overlay is shown, so back is consumed in every
    // status. During Running it does nothing, which keeps the overlay up until the refresh leaves
    // that status.
    BackHandler(enabled = true) {
        if (state.status !is RefreshStatus.Running) onDismiss()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xE6000000)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Binding currentStatus lets the Error branch read message through a smart cast. Every
            // status other than Success and Error, Running included, falls to the progress branch.
            when (val currentStatus = state.status) {
                is RefreshStatus.Success ->
                    Text("Tudo atualizado!", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)

                is RefreshStatus.Error -> {
                    Text("Não foi possível atualizar", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(currentStatus.message, color = Color(0xFF8A8A8A), fontSize = 14.sp)
                    TextButton(onClick = onDismiss, content = ComposableSingletonsRefreshProgressOverlayKt.closeButtonContent)
                }

                else -> {
                    CircularProgressIndicator(color = Color(0xFFE8B931))
                    Text("Atualizando...", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text(state.currentLabel, color = Color(0xFF8A8A8A), fontSize = 14.sp)
                    if (state.totalSteps > 0) {
                        // currentIndex is shown one-based, so index 0 of 5 steps reads "Etapa 1 de
                        // 5". When totalSteps is 0 the line is left out.
                        Text("Etapa ${state.currentIndex + 1} de ${state.totalSteps}", color = Color(0xFF8A8A8A), fontSize = 12.sp)
                    }
                    LinearProgressIndicator(
                        progress = { state.fraction },
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xFFE8B931),
                    )
                    // toInt truncates, so a fraction of 0.999 reads 99% and only 1.0 reads 100%.
                    Text("${(state.fraction * 100).toInt()}%", color = Color(0xFF8A8A8A), fontSize = 13.sp)
                }
            }
        }
    }
}
