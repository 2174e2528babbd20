/*
 * Draws a full-screen dark overlay for TV that reports a refresh: a pulsing spinner, step text and
 * an animated bar while it runs, a check mark on success, or an error message with a close button.
 * RefreshProgressOverlayTv reads everything from one RefreshUiState and picks its content from the
 * status. The two private composables supply the focus-aware close button and the spinner. Back
 * presses are captured for as long as the overlay is shown, but onDismiss runs only when the
 * status is not Running. Focus moves to the content column while running and to the close button
 * on error, so the D-pad always has a target.
 */
package com.pelmetix.xcore.ui.refresh

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared palette for the overlay and both private helpers; each value is an opaque ARGB colour.
 */
private val Amber = Color(0xFFE8B931)
private val Bg = Color(0xFF0A0A0A)
private val Muted = Color(0xFF8A8A8A)
private val Green = Color(0xFF4ADE80)

/**
 * Overlay de progresso de refresh para TV/STB.
 *
 * Design: tela escura total com conteúdo centralizado, spinner pulsante e
 * barra de progresso linear durante a atualização.
 *
 * Suporta D-pad: o conteúdo e o botão de fechar recebem foco, e a tecla BACK
 * fecha o overlay quando a atualização não está em andamento.
 */
@Composable
fun RefreshProgressOverlayTv(
    state: RefreshUiState,
    onDismiss: () -> Unit,
) {
    // When the overlay is hidden it returns before BackHandler is registered, so Back presses go
    // to other handlers only in that case.
    if (!state.isVisible) return

    // The handler is always enabled while the overlay is visible, so Back is consumed even during
    // Running and simply does nothing then, which keeps the user on this screen until the refresh
    // ends.
    BackHandler(enabled = true) {
        if (state.status !is RefreshStatus.Running) onDismiss()
    }

    // Smooths each jump in state.fraction over 450 ms. The bar and the percentage text both read
    // this value, so they stay in step: a change from 0.25 to 0.5 sweeps through 25% to 50%
    // instead of snapping.
    val animatedFraction by animateFloatAsState(
        targetValue = state.fraction,
        animationSpec = tween(durationMillis = 450, easing = FastOutSlowInEasing),
        label = "refresh_fraction_tv",
    )

    // Remembered across recompositions and attached to the content Column below, so the Running
    // effect has a focusable node to target.
    val focusRequester = remember { FocusRequester() }

    // Keyed on status, so it runs again on every status change, but only Running requests focus.
    // runCatching keeps a failed request, for example before the requester is attached, from
    // throwing out of the effect.
    LaunchedEffect(state.status) {
        if (state.status is RefreshStatus.Running) {
            runCatching { focusRequester.requestFocus() }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Bg),
        contentAlignment = Alignment.Center,
    ) {
        // Gradiente de destaque no topo
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(340.dp)
                .align(Alignment.TopCenter)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Amber.copy(alpha = 0.16f),
                            Amber.copy(alpha = 0.05f),
                            Color.Transparent,
                        )
                    )
                )
        )

        // Conteúdo centralizado
        Column(
            modifier = Modifier
                .fillMaxWidth(0.5f)
                .focusRequester(focusRequester)
                .focusable(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Binding currentStatus lets the Error branch read message through a smart cast.
            // Running and any other status fall into the else branch.
            when (val currentStatus = state.status) {
                is RefreshStatus.Success -> {
                    Text(
                        text = "✓",
                        color = Green,
                        fontSize = 88.sp,
                    )
                    Spacer(Modifier.height(20.dp))
                    Text(
                        text = "Tudo atualizado!",
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                is RefreshStatus.Error -> {
                    Text(
                        text = "✕",
                        color = Amber,
                        fontSize = 84.sp,
                    )
                    Spacer(Modifier.height(20.dp))
                    Text(
                        text = "Não foi possível atualizar",
                        color = Color.White,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        text = currentStatus.message,
                        color = Muted,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(32.dp))
                    // The close button appears only in the Error branch, so inside this overlay a
                    // Success state can be closed only with Back.
                    TvCloseButton(onDismiss = onDismiss)
                }

                else -> {
                    // Spinner pulsante
                    PulsingSpinnerTv()

                    Spacer(Modifier.height(36.dp))

                    Text(
                        text = "Atualizando...",
                        color = Color.White,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Spacer(Modifier.height(10.dp))

                    Text(
                        text = state.currentLabel,
                        color = Muted,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                    )

                    // This line is shown only when totalSteps is positive. currentIndex is shown
                    // plus one, so currentIndex 0 with totalSteps 3 reads "Etapa 1 de 3".
                    if (state.totalSteps > 0) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "Etapa ${state.currentIndex + 1} de ${state.totalSteps}",
                            color = Muted.copy(alpha = 0.6f),
                            fontSize = 14.sp,
                        )
                    }

                    Spacer(Modifier.height(36.dp))

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        LinearProgressIndicator(
                            progress = { animatedFraction },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(8.dp)
                                .clip(RoundedCornerShape(4.dp)),
                            color = Amber,
                            trackColor = Color.White.copy(alpha = 0.1f),
                        )
                        Spacer(Modifier.height(10.dp))
                        // toInt truncates rather than rounds, so an animated fraction of 0.678
                        // shows "67%". The text is aligned to the end of the full-width column,
                        // under the right edge of the bar.
                        Text(
                            text = "${(animatedFraction * 100).toInt()}%",
                            modifier = Modifier.align(Alignment.End),
                            color = Muted,
                            fontSize = 15.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Close button that requests focus once each time it enters composition, taking focus from the
 * content column when an error appears. It tracks its own focus to switch styles: when focused it
 * has an amber fill, black text and a 0 dp border; otherwise it has a faint white fill, a 1 dp
 * border and white text.
 */
@Composable
private fun TvCloseButton(onDismiss: () -> Unit) {
    val focusRequester = remember { FocusRequester() }
    // Local state written by onFocusChanged; the background, the border and the text colour all
    // read it, so all three update together.
    var isFocused by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        runCatching { focusRequester.requestFocus() }
    }

    TextButton(
        onClick = onDismiss,
        modifier = Modifier
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused = it.isFocused }
            .background(
                color = if (isFocused) Amber else Color.White.copy(alpha = 0.08f),
                shape = RoundedCornerShape(10.dp),
            )
            .border(
                width = if (isFocused) 0.dp else 1.dp,
                color = Color.White.copy(alpha = 0.2f),
                shape = RoundedCornerShape(10.dp),
            )
            .padding(horizontal = 16.dp, vertical = 4.dp),
    ) {
        Text(
            text = "Fechar",
            color = if (isFocused) Color.Black else Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Circular indicator with no progress value whose scale swings between 0.92 and 1.08. Each
 * direction takes 800 ms and RepeatMode.Reverse plays it back and forth, so one full pulse lasts
 * 1.6 s for as long as the spinner stays composed.
 */
@Composable
private fun PulsingSpinnerTv() {
    val infiniteTransition = rememberInfiniteTransition(label = "pulse_tv")
    val scale by infiniteTransition.animateFloat(
        initialValue = 0.92f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulse_scale_tv",
    )

    // scale is applied after size, so the 72 dp layout slot stays fixed and the pulse only changes
    // how large it is drawn, without moving the text below.
    CircularProgressIndicator(
        modifier = Modifier
            .size(72.dp)
            .scale(scale),
        color = Amber,
        strokeWidth = 5.dp,
    )
}
