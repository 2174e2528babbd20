/*
 * Renders the television home screen from HomeViewModel state: a vertical list of category rows,
 * each a horizontal strip of 16:9 channel cards navigated by D-pad focus. HomeScreenTv puts a
 * recents row ahead of the view model's rows. It then shows a spinner, an error with retry, or the
 * rows, and holds the selected stream that opens the action dialog. Every way of watching a
 * channel passes through one handler, which stores the visible channel list in
 * CurrentPlaylistRepository before calling the navigation callback. A single FocusRequester is
 * created at the top, attached only to the first card of the first row, and requested once loading
 * ends. Card focus changes, and vertical scrolls that start more than 600 ms after focus last
 * entered a row, are reported to TelemetryClient.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalTextStyle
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
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.repository.CurrentPlaylistRepository
import com.pelmetix.xcore.data.repository.TelemetryClient
import com.pelmetix.xcore.ui.theme.tvFocusable
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

// Intervalo após um scroll conhecido dentro do qual um novo scroll ainda é considerado esperado.
private const val EXPECTED_SCROLL_WINDOW_MS = 600L

private val ROW_CARD_WIDTH_TV = 140.dp

/**
 * Versão Android TV da Home: rows verticais de cards 16:9 para canais.
 * "Ver todos" abre a categoria.
 * Foco inicial no primeiro card após carregar; telemetria para detectar scroll involuntário.
 */
@Composable
fun HomeScreenTv(
    onChannelClick: (streamId: Int, channelName: String) -> Unit = { _, _ -> },
    onChannelEpgClick: (streamId: Int, channelName: String) -> Unit = { _, _ -> },
    onAccountClick: () -> Unit = {},
    /** Drill-down "Ver todos": rowId + título da categoria. */
    onChannelListClick: (rowId: String, rowTitle: String) -> Unit = { _, _ -> },
    bottomPadding: Dp = 0.dp,
) {
    // The view model is resolved through Koin, and its state is collected only while the lifecycle
    // is at least started, so updates pause while the screen is in the background.
    val viewModel: HomeViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val telemetryClient = koinInject<TelemetryClient>()
    val currentPlaylistRepository = koinInject<CurrentPlaylistRepository>()

    DisposableEffect(Unit) {
        onDispose {}
    }

    // Refresca "Recentemente Assistidos" a cada entrada na tela
    DisposableEffect(Unit) {
        // Runs each time this composable enters composition, not on recomposition, so returning to
        // the screen reloads the recents list while ordinary state changes do not.
        viewModel.refreshRecentlyWatched()
        onDispose {}
    }

    // Created once per composition and passed down. ChannelRowSectionTv attaches it only to card 0
    // of row 0, so requesting it targets that one card.
    val firstRowCardFocusRequester = remember { FocusRequester() }

    // Rebuilt only when either source list changes. When the recents row is present it is always
    // first, so it takes rowIndex 0 and the initial focus; when recents is empty, the first
    // category row takes index 0.
    val allRows = remember(state.recentlyWatchedStreams, state.channelRows) {
        buildList {
            if (state.recentlyWatchedStreams.isNotEmpty()) {
                // ChannelRowSectionTv compares against the id "recents" to tint this header in the
                // primary color. Row ids are also the LazyColumn keys, so every row's id must be
                // unique, including against this one.
                add(ChannelRow("recents", "Recentes", state.recentlyWatchedStreams, state.recentlyWatchedStreams.size, false, null))
            }
            addAll(state.channelRows)
        }
    }

    // Foco inicial no primeiro card após carregar (rows visíveis)
    LaunchedEffect(state.isLoading, allRows.size) {
        // Keyed on loading and row count, so it runs again when loading finishes or the number of
        // rows changes. While loading, or with no rows, the first card does not exist and nothing
        // is requested.
        if (!state.isLoading && allRows.isNotEmpty()) {
            // The card may not be attached in the first frame after loading ends, so a failed
            // request is retried up to five times, 100 ms apart. After about half a second it
            // gives up without any signal.
            repeat(5) {
                try {
                    firstRowCardFocusRequester.requestFocus()
                    // Leaves the whole effect on the first request that does not throw, ending the
                    // retry loop.
                    return@LaunchedEffect
                } catch (_: Exception) {
                    delay(100)
                }
            }
        }
    }

    // Non-null while the action dialog is open. Every dialog action, and dismissal, sets it back
    // to null.
    var selectedStream by remember { mutableStateOf<XtreamLiveStream?>(null) }

    // Registra os canais visíveis no repositório antes de abrir o canal
    val handleChannelClick: (Int, String) -> Unit = { streamId, streamName ->
        val visibleChannels = (state.recentlyWatchedStreams + state.streams)
            .distinctBy { it.streamId }
        currentPlaylistRepository.visibleChannels = visibleChannels
        onChannelClick(streamId, streamName)
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // Loading takes precedence over an error, and the rows are shown only when neither
        // applies.
        when {
            state.isLoading -> LoadingContentTv()
            // errorMessage is read again with !! because a property read through a state delegate
            // does not smart-cast after the null check.
            state.errorMessage != null -> ErrorContentTv(
                message = state.errorMessage!!,
                onRetry = { viewModel.onEvent(HomeEvent.Retry) }
            )
            else -> ChannelsRowsColumnTv(
                channelRows = allRows,
                favorites = state.favorites,
                firstRowCardFocus = firstRowCardFocusRequester,
                bottomPadding = bottomPadding,
                telemetryClient = telemetryClient,
                onChannelClick = handleChannelClick,
                onChannelLongPress = { stream -> selectedStream = stream },
                onEpgRequested = { streamId -> viewModel.onEvent(HomeEvent.EpgRequested(streamId)) },
                onChannelListClick = onChannelListClick
            )
        }
    }

    // Dialog de ações
    val stream = selectedStream
    if (stream != null) {
        // Read from the current favorites set on each recomposition, so the dialog label follows
        // the view model's state.
        val isFav = state.favorites.contains(stream.streamId)
        // Watching from the dialog goes through handleChannelClick, so it registers the visible
        // channels just as a direct card click does. Each action invokes its callback first and
        // then closes the dialog.
        ChannelActionDialogTv(
            stream = stream,
            isFavorite = isFav,
            onFavoriteToggle = {
                viewModel.onEvent(HomeEvent.FavoriteToggled(stream.streamId))
                selectedStream = null
            },
            onWatchClick = {
                handleChannelClick(stream.streamId, stream.name)
                selectedStream = null
            },
            onProgrammingClick = {
                onChannelEpgClick(stream.streamId, stream.name)
                selectedStream = null
            },
            onDismiss = { selectedStream = null }
        )
    }
}

/**
 * Rows verticais (uma fileira horizontal por categoria), com telemetria de scroll vertical inesperado.
 */
@Composable
private fun ChannelsRowsColumnTv(
    channelRows: List<ChannelRow>,
    favorites: Set<Int>,
    firstRowCardFocus: FocusRequester,
    bottomPadding: Dp,
    telemetryClient: TelemetryClient,
    onChannelClick: (Int, String) -> Unit,
    onChannelLongPress: (XtreamLiveStream) -> Unit,
    onEpgRequested: (Int) -> Unit,
    onChannelListClick: (rowId: String, rowTitle: String) -> Unit,
) {
    // Vertical state of the row list. Its isScrollInProgress drives the unexpected-scroll
    // telemetry below.
    val verticalListState = rememberLazyListState()
    // Time, in epoch milliseconds, when focus last entered a row. It starts at 0, so a scroll that
    // begins before any row has gained focus yields a huge elapsed value and counts as unexpected.
    val lastScrollToItemAtMs = remember { mutableStateOf(0L) }
    // Limits reporting to one event per scroll: it is set when an event is sent and cleared when
    // scrolling stops.
    val unexpectedScrollAlreadyReported = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        // snapshotFlow emits only when isScrollInProgress changes value, so each scroll produces
        // one true followed by one false.
        snapshotFlow { verticalListState.isScrollInProgress }
            .collect { isScrolling ->
                if (isScrolling) {
                    // Example: focus entered a row at t = 10 000 ms and scrolling starts at 10 250
                    // ms, so elapsed is 250, not above 600, and the scroll is treated as
                    // focus-driven. If scrolling starts at 11 000 ms instead, elapsed is 1 000 and
                    // the scroll is reported.
                    val elapsed = System.currentTimeMillis() - lastScrollToItemAtMs.value
                    val isUnexpected = elapsed > EXPECTED_SCROLL_WINDOW_MS
                    if (isUnexpected && !unexpectedScrollAlreadyReported.value) {
                        telemetryClient.event(
                            "tv_unexpected_scroll",
                            mapOf(
                                "screen" to "home_channels",
                                "ms_after_known_scroll" to elapsed
                            )
                        )
                        // Later true emissions cannot occur until a false arrives first, so this
                        // flag mainly guards against re-reporting within the same scroll.
                        unexpectedScrollAlreadyReported.value = true
                    }
                } else {
                    // Re-arms reporting once the list settles, so the next unexpected scroll is
                    // reported again.
                    unexpectedScrollAlreadyReported.value = false
                }
            }
    }

    // The bottom padding adds 24 dp to the caller's inset. For example, with bottomPadding 56 dp
    // the last row can scroll to 80 dp above the list's bottom edge.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = verticalListState,
        contentPadding = PaddingValues(top = 16.dp, bottom = bottomPadding + 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keying by row id keeps each row's remembered state, including its horizontal scroll
        // position, attached to that row when rows are inserted or reordered.
        items(channelRows.size, key = { channelRows[it].id }) { rowIndex ->
            val row = channelRows[rowIndex]
            ChannelRowSectionTv(
                row = row,
                favorites = favorites,
                rowIndex = rowIndex,
                firstCardFocusRequester = firstRowCardFocus,
                telemetryClient = telemetryClient,
                onChannelClick = onChannelClick,
                onChannelLongPress = onChannelLongPress,
                onEpgRequested = onEpgRequested,
                onSeeMoreClick = { onChannelListClick(row.id, row.title) },
                // Focus entering a row is what scrolls the column to it, so it sets the mark.
                modifier = Modifier.onFocusChanged {
                    // Moving between cards of the same row leaves hasFocus true, so only focus
                    // entering a row from outside it refreshes the mark.
                    if (it.hasFocus) lastScrollToItemAtMs.value = System.currentTimeMillis()
                }
            )
        }
    }
}

/**
 * Full-screen centered spinner, shown while state.isLoading is true.
 */
@Composable
private fun LoadingContentTv() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Shows a fixed heading, the view model's message, and a retry button whose callback the caller
 * wires to HomeEvent.Retry.
 */
@Composable
private fun ErrorContentTv(message: String, onRetry: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "Não foi possível carregar",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onBackground,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = onRetry,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ),
                shape = RoundedCornerShape(8.dp)
            ) { Text("Tentar novamente") }
        }
    }
}

/**
 * Header com título e total de canais; abaixo LazyRow horizontal de cards 16:9,
 * seguida do card "Ver todos" quando a row tem mais canais.
 */
@Composable
fun ChannelRowSectionTv(
    row: ChannelRow,
    favorites: Set<Int>,
    rowIndex: Int,
    firstCardFocusRequester: FocusRequester,
    telemetryClient: TelemetryClient,
    onChannelClick: (Int, String) -> Unit,
    onChannelLongPress: (XtreamLiveStream) -> Unit,
    onEpgRequested: (Int) -> Unit,
    onSeeMoreClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier, which carries the row's focus listener, wraps the whole section, so
    // focus on any card inside counts as focus on the row.
    Column(modifier = modifier.fillMaxWidth()) {
        // Header fixo (não sticky/overlay)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The recents header is tinted with the primary color; every other category title is
            // white.
            Text(
                text = row.title.uppercase(),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                color = if (row.id == "recents") MaterialTheme.colorScheme.primary else Color.White,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The number comes from row.totalCount, not from row.channels.size, so it describes
            // the whole category rather than the cards in the strip.
            Text(
                text = "${row.totalCount}",
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 8.dp)
            )
        }
        // LazyRow horizontal de cards 16:9
        LazyRow(
            modifier = Modifier.focusGroup(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Cards are keyed by streamId, so stream ids must be unique within a row. The
            // focusGroup on this strip lets D-pad focus enter and leave it as one unit.
            items(row.channels.size, key = { row.channels[it].streamId }) { channelIndex ->
                val channel = row.channels[channelIndex]
                ChannelCardRowTv(
                    stream = channel,
                    isFavorite = favorites.contains(channel.streamId),
                    rowIndex = rowIndex,
                    cardIndex = channelIndex,
                    broadcasterLogoResId = row.broadcasterLogoResId,
                    // Primeiro card da primeira row recebe o foco inicial
                    extraFocusModifier = if (rowIndex == 0 && channelIndex == 0) {
                        // This single attachment is the target of the retry loop in HomeScreenTv;
                        // every other card gets a plain Modifier.
                        Modifier.focusRequester(firstCardFocusRequester)
                    } else {
                        Modifier
                    },
                    telemetryClient = telemetryClient,
                    onClick = { onChannelClick(channel.streamId, channel.name) },
                    onLongPress = { onChannelLongPress(channel) },
                    onAppear = { onEpgRequested(channel.streamId) }
                )
            }
            // The see-more key is a string built from the row id, so it cannot clash with the Int
            // stream-id keys of the cards.
            if (row.hasMore) {
                item(key = "see_more_${row.id}") {
                    SeeMoreCardChannelTv(
                        broadcasterLogoResId = row.broadcasterLogoResId,
                        broadcasterName = row.title,
                        onClick = onSeeMoreClick
                    )
                }
            }
        }
    }
}

/** Card imagem 16:9: logo da emissora ou streamIcon, foco TV, ações via tecla Menu (onPreviewKeyEvent). */
@Composable
fun ChannelCardRowTv(
    stream: XtreamLiveStream,
    isFavorite: Boolean,
    rowIndex: Int,
    cardIndex: Int,
    broadcasterLogoResId: Int?,
    extraFocusModifier: Modifier = Modifier,
    telemetryClient: TelemetryClient,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onAppear: () -> Unit,
) {
    // The EPG request fires when the card enters composition, and again if it is recomposed with
    // another streamId. LazyRow composes only cards near the viewport, so requests follow
    // scrolling, and a card scrolled away and back asks again.
    LaunchedEffect(stream.streamId) { onAppear() }
    // Remembers the previous focus state, so telemetry fires only on the transition into focus and
    // not on callbacks that report focus unchanged.
    var hasFocus by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .width(ROW_CARD_WIDTH_TV)
            .then(extraFocusModifier)
            .onFocusChanged { state ->
                if (state.isFocused && !hasFocus) {
                    // Example: moving focus from card 2 to card 3 of row 1 sends one event with
                    // row_index 1 and card_index 3.
                    telemetryClient.event(
                        "tv_focus_changed",
                        mapOf(
                            "screen" to "home_channels",
                            "row_index" to rowIndex,
                            "card_index" to cardIndex,
                            "stream_id" to stream.streamId
                        )
                    )
                }
                // Updated on every callback, including loss of focus, so the next gain is seen as
                // a transition.
                hasFocus = state.isFocused
            }
            .tvFocusable(RoundedCornerShape(12.dp))
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && event.key == Key.Menu) {
                    // The Menu key acts on release and is consumed here. All other keys, and the
                    // Menu key-down, return false and continue through normal key dispatch, so the
                    // center key still reaches clickable.
                    onLongPress()
                    true
                } else {
                    false
                }
            }
            .clickable { onClick() }
    ) {
        // Thumbnail 16:9 fixo
        ChannelCardThumbnail(
            stream = stream,
            isFavorite = isFavorite,
            broadcasterLogoResId = broadcasterLogoResId,
            liveLabelStyle = MaterialTheme.typography.labelSmall,
            liveLabelLetterSpacing = 0.5.sp
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = stream.name,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)
        )
    }
}

/** Thumbnail 16:9 do card de canal: logo da emissora, streamIcon ou inicial, selos "AO VIVO" e favorito. */
@Composable
fun ChannelCardThumbnail(
    stream: XtreamLiveStream,
    isFavorite: Boolean,
    broadcasterLogoResId: Int?,
    liveLabelStyle: TextStyle = LocalTextStyle.current,
    liveLabelLetterSpacing: TextUnit = TextUnit.Unspecified,
) {
    // Height is derived from the width through aspectRatio, so callers set only the card width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Image source priority: a bundled broadcaster logo wins over the stream's icon URL,
            // and a null or blank icon falls back to the name's first letter.
            if (broadcasterLogoResId != null) {
                Image(
                    painter = painterResource(broadcasterLogoResId),
                    contentDescription = stream.name,
                    modifier = Modifier.fillMaxSize().padding(12.dp),
                    contentScale = ContentScale.Fit
                )
            } else if (!stream.streamIcon.isNullOrBlank()) {
                AsyncImage(
                    model = stream.streamIcon,
                    contentDescription = stream.name,
                    modifier = Modifier.fillMaxSize().padding(12.dp),
                    contentScale = ContentScale.Fit
                )
            } else {
                // Example: a name starting with "n" gives "N", and an empty name gives "?".
                val initial = stream.name.firstOrNull()?.toString()?.uppercase() ?: "?"
                Text(
                    text = initial,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Black,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
        // Badge "AO VIVO"
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(MaterialTheme.colorScheme.error)
                .padding(horizontal = 4.dp, vertical = 1.dp)
        ) {
            // Drawn on every card; this composable takes no input that could hide it.
            Text(
                text = "AO VIVO",
                style = liveLabelStyle,
                color = Color.White,
                fontSize = 8.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = liveLabelLetterSpacing
            )
        }
        // Badge favorito
        if (isFavorite) {
            // An 18 dp box clipped with a 9 dp corner radius is a circle.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(18.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Color.Black.copy(alpha = 0.6f)),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "⭐", fontSize = 10.sp)
            }
        }
    }
}

/** Card "Ver todos" na row de Canais. */
@Composable
private fun SeeMoreCardChannelTv(
    broadcasterLogoResId: Int?,
    broadcasterName: String,
    onClick: () -> Unit,
) {
    // Uses the same width and focus shape as the channel cards, so the last item in a strip
    // matches them.
    Column(
        modifier = Modifier
            .width(ROW_CARD_WIDTH_TV)
            .tvFocusable(RoundedCornerShape(12.dp))
            .clickable { onClick() }
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF1A1A1A)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(8.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With a logo, the image takes half of the inner width; without one, an arrow
                // glyph is shown in its place.
                if (broadcasterLogoResId != null) {
                    Image(
                        painter = painterResource(broadcasterLogoResId),
                        contentDescription = broadcasterName,
                        modifier = Modifier.fillMaxWidth(0.5f).padding(bottom = 4.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    Text(
                        text = "→",
                        fontSize = 36.sp,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Light
                    )
                    Spacer(Modifier.height(4.dp))
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Ver todos",
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)
        )
    }
}

/** Diálogo de ações do canal (aberto pela tecla Menu). */
@Composable
private fun ChannelActionDialogTv(
    stream: XtreamLiveStream,
    isFavorite: Boolean,
    onFavoriteToggle: () -> Unit,
    onWatchClick: () -> Unit,
    onProgrammingClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // Moves focus to "Assistir" when the dialog opens. A request that throws is ignored, and
        // no retry is made.
        try { focusRequester.requestFocus() } catch (_: Exception) {}
    }

    // Back or an outside tap calls onDismiss, which clears selectedStream in HomeScreenTv and
    // removes this dialog from composition.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Button(
                    onClick = onWatchClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    ),
                    shape = RoundedCornerShape(8.dp)
                ) { Text("Assistir") }
                Spacer(Modifier.height(8.dp))
                TextButton(
                    onClick = onProgrammingClick,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Programação") }
                Spacer(Modifier.height(4.dp))
                TextButton(
                    onClick = onFavoriteToggle,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The label follows isFavorite, so the same button offers removal for a
                    // favorite and addition otherwise.
                    Text(
                        text = if (isFavorite) "★ Remover dos favoritos" else "☆ Adicionar aos favoritos",
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                Spacer(Modifier.height(4.dp))
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Fechar") }
            }
        },
        title = {
            Text(
                text = stream.name,
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        },
        text = { Text("Escolha uma ação") },
        containerColor = Color(0xFF1A1A1A)
    )
}
