/*
 * Plays one movie or episode full screen with a remembered ExoPlayer, while MoviePlayerViewModel
 * owns the title, stream URL, resume position, errors and next-episode countdown. On a new
 * streamId it passes any pending episode context, a URL override and the start position to the
 * view model, and each new state.streamUrl is then loaded into the player. Effects tie the screen
 * to the window and lifecycle. A listener plus a one-second poll feed duration, position, playing
 * and end events back to the view model. Over the PlayerView it draws a top bar that follows the
 * controller, an error or spinner, and the autoplay card.
 */
package com.pelmetix.xcore.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.ui.theme.LocalIsTv
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * Player de filmes e episódios — fullscreen landscape, controles do PlayerView, retomada da
 * posição salva e contagem para o próximo episódio.
 */
@Composable
fun MoviePlayerScreen(
    streamId: Int,
    streamName: String,
    initialPositionMs: Long = 0L,
    streamUrlOverride: String? = null,
    onBack: () -> Unit,
) {
    val viewModel: MoviePlayerViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val activity = context as? Activity
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val isTv = LocalIsTv.current

    // Built once and kept across recompositions; the effects below that are keyed on exoPlayer all
    // refer to this same instance.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    val playerError = remember { mutableStateOf<String?>(null) }
    val controlsVisible = remember { mutableStateOf(true) }
    // Reset to false whenever the view model publishes a new stream URL, so the listener built for
    // each stream starts with an unset flag.
    val hasSeekedToInitial = remember(state.streamUrl) { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Both the back handler and the top-bar button go through this, so onLeavingPlayer runs before
    // navigation whenever the user exits.
    val leave = {
        viewModel.onLeavingPlayer()
        onBack()
    }

    // Enabled for as long as the screen is composed, so system back always goes through leave.
    BackHandler(enabled = true) { leave() }

    // Runs again only when streamId changes. The order matters: the episode context and any URL
    // override reach the view model before loadMovie, which receives the resume position.
    LaunchedEffect(streamId) {
        EpisodePlayerBridge.consumeContext()?.let { ctx ->
            viewModel.setEpisodeContext(
                ctx.seriesId, ctx.seriesName, ctx.episodeNum, ctx.seasonNum,
                ctx.containerExtension, ctx.episodeThumbnail, ctx.playlist,
            )
        }
        viewModel.setupCustomUrlIfNeeded(streamUrlOverride)
        viewModel.loadMovie(streamId, streamName, initialPositionMs)
    }

    // Each window or activity change below is applied on entry, and the object it returns is what
    // Compose runs when the screen leaves composition.
    DisposableEffect(Unit) {
        activity?.window?.addFlags(FLAG_KEEP_SCREEN_ON)
        ClearWindowFlagsDisposable(activity)
    }
    DisposableEffect(Unit) {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        OrientationDisposable(activity, isTv)
    }
    DisposableEffect(Unit) {
        activity?.window?.let { window ->
            WindowInsetsControllerCompat(window, view).hide(WindowInsetsCompat.Type.systemBars())
        }
        ShowSystemBarsDisposable(activity, view)
    }
    // Keyed to the remembered player, which never changes, so its disposal runs only when the
    // screen leaves.
    DisposableEffect(exoPlayer) { ExoPlayerDisposable(exoPlayer) }
    // Pauses on ON_PAUSE. This observer never calls play, so coming back from the background
    // leaves the player paused until something else resumes it.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) exoPlayer.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }

    // Rebuilt when the stream URL or start position changes, so the listener always carries the
    // current initialPositionMs and hasSeekedToInitial. onDispose removes the old listener before
    // the new one is added, keeping exactly one registered.
    DisposableEffect(exoPlayer, state.streamUrl, state.initialPositionMs) {
        val listener = MovieExoPlayerListener(
            playerError = playerError,
            onDurationKnown = viewModel::onDurationKnown,
            player = exoPlayer,
            initialPositionMs = state.initialPositionMs,
            hasSeekedToInitial = hasSeekedToInitial,
            onPlaybackEnded = viewModel::onPlaybackEnded,
            onPlayingChanged = viewModel::onPlayingChanged,
        )
        exoPlayer.addListener(listener)
        onDispose { exoPlayer.removeListener(listener) }
    }

    // A null URL leaves the player untouched. A new URL clears any earlier player error before the
    // item is set, prepared and started, so a stale message never covers the new stream.
    LaunchedEffect(state.streamUrl) {
        val url = state.streamUrl ?: return@LaunchedEffect
        playerError.value = null
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    // Posição a cada segundo enquanto toca; o ViewModel decide quando salvar.
    LaunchedEffect(exoPlayer) {
        // Loops for the life of the screen; cancelling the effect ends it at delay. Nothing is
        // reported while paused or buffering, so 30 s spent paused send no updates.
        while (true) {
            delay(1000)
            if (exoPlayer.isPlaying) viewModel.onPositionUpdate(exoPlayer.currentPosition)
        }
    }

    // requestFocus throws if the requester is not attached yet; runCatching drops that instead of
    // crashing the screen.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    // Seeking back is clamped at zero, so a back press at 4 000 ms lands on 0 instead of -6 000.
    // Seeking forward adds 10 000 ms to the current position.
    val keyHandler = remember(exoPlayer, viewModel) {
        MoviePlayerKeyHandler(
            togglePlayPause = { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() },
            seekBack10 = { exoPlayer.seekTo((exoPlayer.currentPosition - 10_000L).coerceAtLeast(0L)) },
            seekForward10 = { exoPlayer.seekTo(exoPlayer.currentPosition + 10_000L) },
            viewModel = viewModel,
            prevEpisode = viewModel::playPrevious,
            nextEpisode = viewModel::playNext,
            controlsVisible = controlsVisible,
        )
    }

    // Key events are seen here in the preview pass, before the embedded PlayerView, and only while
    // this focusable box or a child holds focus.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent(keyHandler)
            .focusRequester(focusRequester)
            .focusable()
    ) {
        // The factory runs once. It binds the shared player and mirrors the controller's
        // visibility into controlsVisible, which drives the top bar and is also handed to the key
        // handler.
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    player = exoPlayer
                    setControllerVisibilityListener(
                        PlayerView.ControllerVisibilityListener { visibility ->
                            controlsVisible.value = visibility == View.VISIBLE
                        }
                    )
                }
            },
            modifier = Modifier.fillMaxSize()
        )

        // Shown only while PlayerView's controller is visible, so the bar appears and hides with
        // the built-in controls. The title falls back to streamName until the view model supplies
        // a non-blank one.
        if (controlsVisible.value) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = leave, content = ComposableSingletonsMoviePlayerScreen.backButtonLabel)
                Text(
                    text = state.title.ifBlank { streamName },
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // A view-model error wins over a player error. The spinner shows only when neither exists,
        // so an error during loading replaces the spinner.
        val error = state.error ?: playerError.value
        if (error != null) {
            Text(
                text = error,
                color = Color.White,
                modifier = Modifier.align(Alignment.Center).padding(24.dp)
            )
        } else if (state.isLoading) {
            CircularProgressIndicator(color = Color.White, modifier = Modifier.align(Alignment.Center))
        }

        val countdown = state.autoPlayCountdownSec
        val next = state.nextEpisode
        // The card needs both a running countdown and a known next episode; if either is null it
        // disappears.
        if (countdown != null && next != null) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(24.dp)
                    .width(320.dp)
                    .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(12.dp))
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The 320 dp card has 16 dp inner padding, leaving 288 dp for the image, so at
                // 16:9 it is 162 dp tall. The shared loading and error slots hold that space.
                SubcomposeAsyncImage(
                    model = next.thumbnail,
                    contentDescription = next.title,
                    loading = ComposableSingletonsMoviePlayerScreen.thumbnailLoadingPlaceholder,
                    error = ComposableSingletonsMoviePlayerScreen.thumbnailErrorPlaceholder,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(8.dp))
                )
                Text(
                    text = "Próximo episódio em ${countdown}s",
                    style = MaterialTheme.typography.labelMedium,
                    color = Color.White.copy(alpha = 0.7f)
                )
                // Shows season, episode and title, for example T2 E5 · title, wrapping to two
                // lines at most.
                Text(
                    text = "T${next.seasonNum} E${next.episodeNum} · ${next.title}",
                    style = MaterialTheme.typography.titleSmall,
                    color = Color.White,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Both buttons only call the view model; the card's visibility follows from the
                // state it publishes afterwards.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(
                        onClick = viewModel::cancelAutoPlay,
                        content = ComposableSingletonsMoviePlayerScreen.cancelButtonLabel
                    )
                    Button(
                        onClick = viewModel::playNextNow,
                        content = ComposableSingletonsMoviePlayerScreen.playNowButtonLabel
                    )
                }
            }
        }
    }
}
