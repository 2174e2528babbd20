/*
 * Chooses the TV or mobile football layout from LocalIsTv and hosts the overlays both layouts
 * share. The overlays are driven by view-model state: a pending channel triggers navigation, a
 * toast message is shown, a selected match opens its transmission dialog, and a broadcast with
 * several candidate channels opens a chooser. Each one-shot signal is reported back to the view
 * model once it has been acted on.
 */
package com.pelmetix.xcore.ui.football

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.pelmetix.xcore.ui.theme.LocalIsTv

@Composable
fun FootballScreen(
    onNavigateToChannel: (streamId: Int, channelName: String) -> Unit,
    onAccountClick: () -> Unit = {},
    bottomPadding: Dp = 0.dp
) {
    // The TV variant is not given the account-click callback.
    if (LocalIsTv.current) {
        FootballScreenTv(onNavigateToChannel, bottomPadding)
    } else {
        FootballScreenMobile(onNavigateToChannel, onAccountClick, bottomPadding)
    }
}

/** Navegação, toast e diálogos comuns às duas variantes. */
@Composable
internal fun FootballOverlays(
    viewModel: FootballViewModel,
    state: FootballState,
    onNavigateToChannel: (streamId: Int, channelName: String) -> Unit
) {
    val context = LocalContext.current
    val navigateTo by viewModel.navigateToChannel.collectAsStateWithLifecycle()

    // Reruns whenever the pending channel changes; a null value means there is nothing to do.
    LaunchedEffect(navigateTo) {
        val channel = navigateTo ?: return@LaunchedEffect
        onNavigateToChannel(channel.streamId, channel.name)
        viewModel.onNavigationConsumed()
    }
    LaunchedEffect(state.toastMessage) {
        val message = state.toastMessage ?: return@LaunchedEffect
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        viewModel.onEvent(FootballEvent.ToastConsumed)
    }

    state.selectedMatch?.let { match ->
        MatchTransmissionDialog(
            match = match,
            onBroadcastClick = { viewModel.onEvent(FootballEvent.BroadcastClicked(it)) },
            onDismiss = { viewModel.onEvent(FootballEvent.DialogDismissed) }
        )
    }
    val choices = state.multipleChannelsForBroadcast
    val broadcast = state.broadcastBeingResolved
    // The chooser opens only when both the candidate list and the broadcast are non-null; picking
    // a channel reports it before the dialog is closed.
    if (choices != null && broadcast != null) {
        MultipleChannelsDialog(
            broadcast = broadcast,
            channels = choices,
            onChannelClick = {
                viewModel.onChannelChosen(it)
                viewModel.onMultipleChannelsDismissed()
            },
            onDismiss = viewModel::onMultipleChannelsDismissed
        )
    }
}
