/*
 * Shows a stream in a TV or mobile player layout, chosen by LocalIsTv. The view model's state flow
 * is collected with lifecycle awareness and passed, with the injected telemetry client and
 * channel-switch callbacks, to whichever layout renders. Side effects keep the screen awake while
 * the screen is shown, start loading the requested stream, and log whether the load resolved a URL
 * or failed.
 */
package com.pelmetix.xcore.ui.player

import android.app.Activity
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.pelmetix.xcore.data.repository.CurrentPlaylistRepository
import com.pelmetix.xcore.data.repository.TelemetryClient
import com.pelmetix.xcore.ui.theme.LocalIsTv
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PlayerScreen(
    streamId: Int,
    streamName: String,
    onBack: () -> Unit = {},
) {
    val viewModel: PlayerViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val telemetry: TelemetryClient = koinInject()
    val playlistRepository: CurrentPlaylistRepository = koinInject()
    val context = LocalContext.current
    val activity = context as? Activity
    val isTv = LocalIsTv.current

    // System back (hardware and TV remote back button) is routed through onBack.
    BackHandler(enabled = true) { onBack() }

    // Keyed on Unit, so the keep-screen-on flag is added once on entering composition and cleared
    // on leaving; if the context is not an Activity, activity is null and neither call runs.
    DisposableEffect(Unit) {
        activity?.window?.addFlags(FLAG_KEEP_SCREEN_ON)
        onDispose { activity?.window?.clearFlags(FLAG_KEEP_SCREEN_ON) }
    }

    // Reruns whenever streamId or streamName changes, logging the start before asking the view
    // model to load that stream.
    LaunchedEffect(streamId, streamName) {
        telemetry.event(
            "player_load_started",
            mapOf("stream_id" to streamId, "stream_name" to streamName, "is_tv" to isTv),
        )
        viewModel.loadStream(streamId, streamName)
    }

    // Runs on each change of either key; a non-null URL wins, so if both URL and error are set
    // only the resolved event is logged, and with both null nothing is logged.
    LaunchedEffect(state.streamUrl, state.error) {
        if (state.streamUrl != null) {
            telemetry.event(
                "player_url_resolved",
                mapOf("stream_id" to streamId, "stream_name" to streamName),
            )
        } else if (state.error != null) {
            telemetry.error(
                tag = "PLAYER",
                message = "player_load_error",
                context = mapOf(
                    "stream_id" to streamId,
                    "stream_name" to streamName,
                    "error" to (state.error ?: "unknown"),
                ),
            )
        }
    }

    // Channel-surfing callbacks, remembered so they stay stable across recompositions.
    val onNext: () -> Unit = remember(viewModel, telemetry, isTv) {
        {
            // Telemetry and the overlay happen only when nextChannel returns true; a false result
            // logs and shows nothing.
            if (viewModel.nextChannel()) {
                telemetry.event(
                    "player_channel_switched",
                    mapOf("direction" to "next", "is_tv" to isTv),
                )
                viewModel.showChannelSwitchOverlay()
            }
        }
    }
    val onPrevious: () -> Unit = remember(viewModel, telemetry, isTv) {
        {
            if (viewModel.previousChannel()) {
                telemetry.event(
                    "player_channel_switched",
                    mapOf("direction" to "previous", "is_tv" to isTv),
                )
                viewModel.showChannelSwitchOverlay()
            }
        }
    }

    // getOrNull gives null instead of throwing when channelIndex falls outside visibleChannels,
    // e.g. index 5 with 3 channels, so the layouts receive no icon.
    val nextChannelIcon = playlistRepository.visibleChannels
        .getOrNull(state.channelIndex)
        ?.streamIcon

    if (isTv) {
        PlayerScreenTv(
            streamId = streamId,
            streamName = streamName,
            state = state,
            telemetryClient = telemetry,
            currentStreamIcon = nextChannelIcon,
            onBack = onBack,
            onNextChannel = onNext,
            onPreviousChannel = onPrevious,
        )
    } else {
        PlayerScreenMobile(
            streamId = streamId,
            streamName = streamName,
            state = state,
            telemetry = telemetry,
            nextChannelIcon = nextChannelIcon,
            onBack = onBack,
            onNext = onNext,
            onPrevious = onPrevious,
        )
    }
}
