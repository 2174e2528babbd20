/*
 * Shows a stream fullscreen on TV and maps remote keys and touch buttons onto channel switching,
 * cycling the video resize mode, and toggling an overlay. On entry it hides the system bars and
 * requests landscape, and it shows the bars again when it leaves composition. Three pieces of
 * local state are shared by the key handler, the touch buttons and two timer effects: overlay
 * visibility, the current index into PLAYER_RESIZE_MODES, and a short-lived resize label. The
 * player, the controls overlay, the resize label and the channel-switch overlay are stacked in one
 * Box, so later layers draw on top of earlier ones.
 */
package com.pelmetix.xcore.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.pelmetix.xcore.R
import com.pelmetix.xcore.data.repository.TelemetryClient

/**
 * Player de TV — fullscreen landscape com D-pad nativo + controles touch.
 *
 * Remoto:
 *   ▲/▼ (DPAD / CHANNEL_UP/DOWN) — troca de canal
 *   ◀/▶                          — cicla tipo de resize
 *   OK / Enter                   — mostra/oculta controles
 *
 * Touch:
 *   Botões ◀ / ▶ nas laterais — canal anterior / próximo
 */
@Composable
internal fun PlayerScreenTv(
    streamId: Int,
    streamName: String,
    state: PlayerState,
    telemetryClient: TelemetryClient,
    currentStreamIcon: String?,
    onBack: () -> Unit,
    onNextChannel: () -> Unit,
    onPreviousChannel: () -> Unit
) {
    val context = LocalContext.current
    val view = LocalView.current
    // This is null when the context is not an Activity; the safe calls below then skip fullscreen
    // and orientation without any error.
    val activity = context as? Activity

    // It starts as true, so the controls appear on entry and the three-second hide timer starts
    // right away.
    var controlsVisible by remember { mutableStateOf(true) }
    // This indexes PLAYER_RESIZE_MODES, where each entry's first value is the resize mode passed
    // to PlayerContent and its second value is the label shown to the user.
    var resizeIndex by remember { mutableStateOf(0) }
    // Null means no resize label is shown.
    var resizeLabel by remember { mutableStateOf<String?>(null) }

    // Oculta label de resize após 1.2s
    LaunchedEffect(resizeLabel) {
        // The effect is keyed on the label text, so it restarts only when the text changes. If the
        // next mode has the same label as the current one, the running countdown is not reset.
        if (resizeLabel != null) {
            kotlinx.coroutines.delay(1200)
            resizeLabel = null
        }
    }

    // Controles somem após 3s sem interação
    LaunchedEffect(controlsVisible) {
        // The effect is keyed on the Boolean, so it restarts only when the value flips. Setting it
        // to true while it is already true, as channel switches and resize presses do, does not
        // extend the current three-second countdown.
        if (controlsVisible) {
            kotlinx.coroutines.delay(3000)
            controlsVisible = false
        }
    }

    // Fullscreen landscape; as barras do sistema voltam ao sair
    DisposableEffect(Unit) {
        // The Unit key makes this run once when the screen enters composition, not on every
        // recomposition.
        activity?.window?.let { window ->
            val windowInsetsController = WindowInsetsControllerCompat(window, view)
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            // With this behavior, a swipe shows the bars only for a short time, and they hide
            // again without changes to this state.
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // Only the system bars are restored here; the requested orientation is left as it was set
        // above.
        onDispose {
            activity?.window?.let { window ->
                WindowInsetsControllerCompat(window, view).show(WindowInsetsCompat.Type.systemBars())
            }
        }
    }

    // Remembering this keyed on the callback keeps the same lambda across recompositions until the
    // callback changes. Both the remote keys and the touch buttons call it, so every channel
    // change also shows the controls.
    val showNextChannel = remember(onNextChannel) {
        {
            onNextChannel()
            controlsVisible = true
        }
    }
    val showPreviousChannel = remember(onPreviousChannel) {
        {
            onPreviousChannel()
            controlsVisible = true
        }
    }

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only KeyDown events are handled, so a key release is never treated as a second
                // press. Returning true consumes the event before focused children see it, because
                // a preview handler runs first. Keys that are not listed return false and pass on
                // as normal.
                when (keyEvent.key) {
                    // ── Troca de canal ──────────────────────────────────────
                    Key.DirectionDown, Key.ChannelDown -> {
                        // Down (or Channel Down) moves to the next channel, and Up moves to the
                        // previous one.
                        showNextChannel()
                        true
                    }
                    Key.DirectionUp, Key.ChannelUp -> {
                        showPreviousChannel()
                        true
                    }
                    // ── Controles ───────────────────────────────────────────
                    Key.DirectionCenter, Key.Enter -> {
                        // Hiding the controls here cancels their timer. Showing them starts a new
                        // three-second countdown.
                        controlsVisible = !controlsVisible
                        true
                    }
                    // ── Resize ──────────────────────────────────────────────
                    Key.DirectionRight -> {
                        // The index wraps forward. For example, with three modes, index 2 becomes
                        // (2 + 1) % 3 = 0.
                        resizeIndex = (resizeIndex + 1) % PLAYER_RESIZE_MODES.size
                        resizeLabel = PLAYER_RESIZE_MODES[resizeIndex].second
                        controlsVisible = true
                        true
                    }
                    Key.DirectionLeft -> {
                        // The size is added before taking the modulo because Kotlin's % keeps the
                        // sign of a negative operand. From index 0 with three modes, (0 - 1 + 3) %
                        // 3 = 2, where a plain -1 % 3 would give -1.
                        resizeIndex = (resizeIndex - 1 + PLAYER_RESIZE_MODES.size) % PLAYER_RESIZE_MODES.size
                        resizeLabel = PLAYER_RESIZE_MODES[resizeIndex].second
                        controlsVisible = true
                        true
                    }
                    else -> false
                }
            },
        color = Color.Black
    ) {
        // Children are drawn in order, so the controls, the resize label and the switch overlay
        // each appear above the video.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
        ) {
            // Player em fullscreen com o modo de resize atual
            PlayerContent(
                streamId = streamId,
                streamName = streamName,
                state = state,
                telemetryClient = telemetryClient,
                isFullscreen = true,
                resizeMode = PLAYER_RESIZE_MODES[resizeIndex].first
            )

            // Controles overlay animado
            AnimatedVisibility(
                visible = controlsVisible,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The outer Box lets the side navigation buttons be aligned over the column
                // instead of being placed in its flow.
                Box(modifier = Modifier.fillMaxSize()) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Top bar
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.Black.copy(alpha = 0.6f))
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            TextButton(onClick = onBack) {
                                Text(stringResource(R.string.player_back))
                            }
                            Spacer(Modifier.width(8.dp))
                            // If the state's channel name is blank, the stream name passed in is
                            // shown instead.
                            Text(
                                text = state.channelName.ifBlank { streamName },
                                style = MaterialTheme.typography.titleMedium,
                                color = Color.White,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Spacer(Modifier.width(8.dp))
                            // Hint de resize
                            Text(
                                text = "◀ ▶ ${PLAYER_RESIZE_MODES[resizeIndex].second}",
                                style = MaterialTheme.typography.labelMedium,
                                color = Color.White.copy(alpha = 0.5f),
                                maxLines = 1
                            )
                        }
                        // The weighted spacer uses all the free height, which pushes the EPG
                        // overlay to the bottom edge.
                        Spacer(modifier = Modifier.weight(1f))
                        EpgOverlay(channelEpg = state.channelEpg, tickCount = state.tickCount)
                    }

                    // Botões de navegação entre canais (TV touch)
                    if (state.totalChannels > 1) {
                        // The side buttons appear only when there is more than one channel.
                        // Because they sit inside the fading overlay, they can be tapped only
                        // while the controls are visible.
                        Box(modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp)) {
                            ChannelNavButton(
                                icon = Icons.Filled.KeyboardArrowLeft,
                                contentDescription = "Canal anterior",
                                onClick = showPreviousChannel
                            )
                        }
                        Box(modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp)) {
                            ChannelNavButton(
                                icon = Icons.Filled.KeyboardArrowRight,
                                contentDescription = "Próximo canal",
                                onClick = showNextChannel
                            )
                        }
                    }
                }
            }

            // Label de resize (aparece brevemente ao ciclar)
            AnimatedVisibility(
                visible = resizeLabel != null,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // This box is centred in the screen by the align modifier on its
                // AnimatedVisibility.
                Box(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(12.dp))
                        .padding(horizontal = 24.dp, vertical = 12.dp)
                ) {
                    // During the fade-out, the label has already become null, so this falls back
                    // to an empty string while the box disappears.
                    Text(
                        text = resizeLabel ?: "",
                        style = MaterialTheme.typography.titleMedium,
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Overlay visual de troca de canal (área central)
            AnimatedVisibility(
                visible = state.showSwitchOverlay,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // This overlay is the last layer, so it draws over the controls and the resize
                // label. Its visibility comes only from state.showSwitchOverlay, not from any
                // local state.
                ChannelSwitchOverlay(
                    channelName = state.channelName,
                    channelIndex = state.channelIndex,
                    totalChannels = state.totalChannels,
                    channelIcon = currentStreamIcon
                )
            }
        }
    }
}
