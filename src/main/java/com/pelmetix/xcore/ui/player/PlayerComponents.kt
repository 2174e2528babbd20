/*
 * Builds the live-stream player parts: PlayerContent, a player with its own no-signal recovery,
 * plus the programme, channel-switch and navigation overlays drawn around it. PlayerContent keeps
 * per-stream state keyed to state.streamUrl and hands it, with callbacks, to an ExoPlayer
 * listener. The listener's failure and recovery callbacks move a SignalPhase, and effects turn
 * phases into a timed retry. The overlays hold no state and draw only from what callers pass in;
 * PLAYER_RESIZE_MODES supplies the PlayerView resize mode.
 */
package com.pelmetix.xcore.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.pelmetix.xcore.data.local.HlsSupportStore
import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.repository.TelemetryClient
import com.pelmetix.xcore.ui.theme.LocalIsTv
import kotlinx.coroutines.delay
import org.koin.compose.koinInject

/** Resize modes cycled by the TV player: (AspectRatioFrameLayout mode, label). */
val PLAYER_RESIZE_MODES: List<Pair<Int, String>> = listOf(
    AspectRatioFrameLayout.RESIZE_MODE_FIT to "Ajustar",
    AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "Preencher",
    AspectRatioFrameLayout.RESIZE_MODE_FILL to "Esticar",
)

/**
 * Visible only inside this file.
 */
private enum class SignalPhase {
    // PLAYING is the normal state. The first failure moves to COUNTDOWN; after 5 s the phase
    // becomes RETRYING and the player is prepared again. Recovery returns to PLAYING. A failure
    // during RETRYING lands on FAILED_AGAIN, where only the retry button goes back to RETRYING.
    PLAYING,
    COUNTDOWN,
    RETRYING,
    FAILED_AGAIN
}

/**
 * Receives all playback state from the caller; only the player, focus and retry bookkeeping live
 * here. isFullscreen picks the box size and turns off PlayerView's own controller, and resizeMode
 * is re-applied on every recomposition.
 */
@Composable
fun PlayerContent(
    streamId: Int,
    streamName: String,
    state: PlayerState,
    telemetryClient: TelemetryClient,
    isFullscreen: Boolean,
    resizeMode: Int,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val isTv = LocalIsTv.current
    val hlsSupportStore: HlsSupportStore = koinInject()
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    val focusRequester = remember { FocusRequester() }

    // Every per-stream value is keyed to state.streamUrl. A new URL therefore starts with the
    // source reset to it, no retries, no buffering timer, nothing reported and phase PLAYING. A
    // null URL becomes blank, which the load effect skips.
    val sourceUrl = remember(state.streamUrl) { mutableStateOf(state.streamUrl.orEmpty()) }
    val triedTsFallback = remember(state.streamUrl) { mutableStateOf(false) }
    val retryCount = remember(state.streamUrl) { mutableStateOf(0) }
    val bufferingStartedAt = remember(state.streamUrl) { mutableStateOf<Long?>(null) }
    val timeoutAlreadyReported = remember(state.streamUrl) { mutableStateOf(false) }
    val readyAlreadyReported = remember(state.streamUrl) { mutableStateOf(false) }
    var phase by remember(state.streamUrl) { mutableStateOf(SignalPhase.PLAYING) }
    // Not keyed: the countdown effect rewrites it, starting from 5, each time COUNTDOWN begins.
    var countdown by remember { mutableIntStateOf(0) }
    // Wrapped with rememberUpdatedState so the listener, built once per stream, always calls the
    // current lambda and writes the current phase holder.
    val onFailed = rememberUpdatedState {
        phase = if (phase == SignalPhase.RETRYING) SignalPhase.FAILED_AGAIN else SignalPhase.COUNTDOWN
    }
    val onRecovered = rememberUpdatedState { phase = SignalPhase.PLAYING }

    DisposableEffect(exoPlayer) { ExoPlayerReleaseEffect(exoPlayer) }

    // ON_STOP pauses and ON_START plays. A newly added observer is brought up to the owner's
    // current state, so registering while already started delivers ON_START at once and calls
    // play.
    DisposableEffect(lifecycleOwner, exoPlayer) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> exoPlayer.pause()
                Lifecycle.Event.ON_START -> exoPlayer.play()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverEffect(lifecycleOwner, observer)
    }

    // Re-created per stream so it captures that stream's state holders. The arguments are
    // positional and must stay in the listener's parameter order. onDispose removes the previous
    // listener before the next is added.
    DisposableEffect(exoPlayer, state.streamUrl) {
        val listener = ExoPlayerListener(
            triedTsFallback, sourceUrl, hlsSupportStore, telemetryClient, streamId, streamName, isTv,
            exoPlayer, retryCount, onFailed, bufferingStartedAt, timeoutAlreadyReported,
            readyAlreadyReported, onRecovered,
        )
        exoPlayer.addListener(listener)
        onDispose { exoPlayer.removeListener(listener) }
    }

    // Any new value written to sourceUrl restarts this effect and loads that URL; a blank value
    // loads nothing.
    LaunchedEffect(sourceUrl.value) {
        if (sourceUrl.value.isNotBlank()) {
            exoPlayer.setMediaItem(MediaItem.fromUri(sourceUrl.value))
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }

    // Sem sinal: conta 5 s e tenta de novo uma vez; se falhar outra vez, oferece "Tentar novamente".
    LaunchedEffect(phase) {
        // Shows 5, 4, 3, 2, 1, one second each, then retries about 5 s after the failure. A phase
        // change during the count cancels this coroutine, so no retry fires.
        if (phase == SignalPhase.COUNTDOWN) {
            for (s in 5 downTo 1) {
                countdown = s
                delay(1000)
            }
            phase = SignalPhase.RETRYING
            exoPlayer.prepare()
        }
    }

    // Swallows the exception requestFocus throws when the requester is not yet attached.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // Fullscreen fills the parent; otherwise the box is full width at 16:9, so 360 dp wide gives
    // 202.5 dp tall.
    Box(
        modifier = (if (isFullscreen) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(16f / 9f))
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        // useController is read once in the factory, so it reflects isFullscreen at creation;
        // update re-applies only resizeMode.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    player = exoPlayer
                    useController = !isFullscreen
                }
            },
            update = { it.resizeMode = resizeMode },
            modifier = Modifier.fillMaxSize()
        )
        val error = state.error
        // The first match wins: loading, then the view-model error, then the phase messages.
        // PLAYING draws nothing over the video.
        when {
            state.isLoading -> CircularProgressIndicator(color = Color.White)
            error != null -> Text(text = error, color = Color.White, modifier = Modifier.padding(24.dp))
            phase == SignalPhase.COUNTDOWN -> Text(
                text = "Sem sinal. Reconectando em ${countdown}s…",
                color = Color.White
            )
            phase == SignalPhase.RETRYING -> CircularProgressIndicator(color = Color.White)
            phase == SignalPhase.FAILED_AGAIN -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = "Não foi possível reproduzir $streamName", color = Color.White)
                Spacer(Modifier.height(12.dp))
                // A manual retry clears the retry count and prepares again; another failure from
                // RETRYING comes back here as FAILED_AGAIN.
                Button(
                    onClick = {
                        retryCount.value = 0
                        phase = SignalPhase.RETRYING
                        exoPlayer.prepare()
                    },
                    content = ComposableSingletonsPlayerComponents.retryButtonLabel
                )
            }
            else -> Unit
        }
    }
}

/** Programa atual (com progresso) e o próximo. */
@Composable
fun EpgOverlay(channelEpg: ChannelEpg?, tickCount: Long) {
    val current = channelEpg?.current
    val next = channelEpg?.next
    // Draws nothing when the channel has neither a current nor a next programme, including when
    // channelEpg is null.
    if (current == null && next == null) return
    // Fraction of the current programme already elapsed, measured against System.currentTimeMillis
    // and recomputed whenever tickCount changes. With start 1 000, end 3 000 and now 2 500, it is
    // 1 500 / 2 000 = 0.75. A zero-length programme divides by 1, and the result is clamped to
    // 0..1.
    val progress = remember(current, tickCount) {
        current?.let {
            ((System.currentTimeMillis() - it.startEpoch).toFloat() / (it.endEpoch - it.startEpoch).coerceAtLeast(1))
                .coerceIn(0f, 1f)
        } ?: 0f
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.6f))
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        if (current != null) {
            Text(
                text = "AGORA · ${current.timeRange}",
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.7f)
            )
            Text(
                text = current.title,
                style = MaterialTheme.typography.titleMedium,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            LinearProgressIndicator(
                progress = { progress },
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
            )
        }
        if (next != null) {
            Text(
                text = "A SEGUIR · ${next.timeRange}",
                style = MaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.7f)
            )
            Text(
                text = next.title,
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
fun ChannelNavButton(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    // A 56 dp round button on a half-transparent black circle, so it stays visible over video.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .size(56.dp)
            .background(Color.Black.copy(alpha = 0.5f), CircleShape)
    ) {
        Icon(imageVector = icon, contentDescription = contentDescription, tint = Color.White)
    }
}

/** Aviso central ao trocar de canal: logo, nome e posição na lista. */
@Composable
fun ChannelSwitchOverlay(channelName: String, channelIndex: Int, totalChannels: Int, channelIcon: String?) {
    Column(
        modifier = Modifier
            .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(12.dp))
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The logo is skipped for a null or blank URL, leaving only the name and position.
        if (!channelIcon.isNullOrBlank()) {
            AsyncImage(model = channelIcon, contentDescription = channelName, modifier = Modifier.size(64.dp))
        }
        Text(
            text = channelName,
            style = MaterialTheme.typography.titleMedium,
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        // channelIndex is zero-based, so index 0 of 12 channels shows 1 / 12. The line is hidden
        // when totalChannels is 0.
        if (totalChannels > 0) {
            Text(
                text = "${channelIndex + 1} / $totalChannels",
                style = MaterialTheme.typography.labelMedium,
                color = Color.White.copy(alpha = 0.7f)
            )
        }
    }
}
