/*
 * Lays out the phone live player: a top bar with back and channel name, an embedded 16:9
 * PlayerContent, previous and next buttons when there is more than one channel, and the programme
 * overlay. State and callbacks come from the caller. The only overlay is the centred
 * channel-switch notice, which fades in and out over everything while state.showSwitchOverlay is
 * true.
 */
package com.pelmetix.xcore.ui.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelmetix.xcore.data.repository.TelemetryClient

/**
 * Player do celular — vídeo 16:9 no topo, canal anterior / próximo e a programação abaixo.
 */
@Composable
internal fun PlayerScreenMobile(
    streamId: Int,
    streamName: String,
    state: PlayerState,
    telemetry: TelemetryClient,
    nextChannelIcon: String?,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit
) {
    // The column lays out the content, and the box lets the switch overlay sit on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = onBack, content = ComposableSingletonsPlayerScreenMobile.backButtonLabel)
                // Falls back to streamName while the state's channel name is blank.
                Text(
                    text = state.channelName.ifBlank { streamName },
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Not fullscreen, so PlayerView keeps its own controller and the player sits at 16:9.
            // The resize mode is fixed to the first entry, fit.
            PlayerContent(
                streamId = streamId,
                streamName = streamName,
                state = state,
                telemetryClient = telemetry,
                isFullscreen = false,
                resizeMode = PLAYER_RESIZE_MODES[0].first
            )
            // Hidden with one channel or none, since there is nothing to switch to.
            if (state.totalChannels > 1) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    ChannelNavButton(
                        icon = Icons.Filled.KeyboardArrowLeft,
                        contentDescription = "Canal anterior",
                        onClick = onPrevious
                    )
                    ChannelNavButton(
                        icon = Icons.Filled.KeyboardArrowRight,
                        contentDescription = "Próximo canal",
                        onClick = onNext
                    )
                }
            }
            // Placed below the buttons; tickCount from state drives its progress refresh.
            EpgOverlay(channelEpg = state.channelEpg, tickCount = state.tickCount)
        }

        // Drawn after the column so it overlays it. The icon comes from the nextChannelIcon
        // parameter rather than from state.
        AnimatedVisibility(
            visible = state.showSwitchOverlay,
            modifier = Modifier.align(Alignment.Center),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            ChannelSwitchOverlay(
                channelName = state.channelName,
                channelIndex = state.channelIndex,
                totalChannels = state.totalChannels,
                channelIcon = nextChannelIcon
            )
        }
    }
}
