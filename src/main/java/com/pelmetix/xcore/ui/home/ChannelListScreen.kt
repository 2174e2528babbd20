/*
 * Shows every channel of one home row in a full-screen grid and lets the user play a channel, open
 * its programme guide or toggle it as a favourite. The screen reads HomeViewModel state and finds
 * the row by id. getAllChannelsForRow then builds the channel list: it filters the raw streams
 * again for broadcaster and category rows and orders them with sortedForRow. Each ChannelCardGrid
 * asks the ViewModel for EPG when it is composed. Leaving the screen sends a dispose event. Before
 * navigating to playback, the list is written to CurrentPlaylistRepository. A long press or the
 * Menu key opens ActionDialog for that channel.
 */
package com.pelmetix.xcore.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.repository.CurrentPlaylistRepository
import com.pelmetix.xcore.ui.theme.TvDimensions
import com.pelmetix.xcore.ui.theme.tvFocusable
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Full channel list screen for a row.
 * Shows all of the row's channels in a LazyVerticalGrid.
 */
@Composable
fun ChannelListScreen(
    rowId: String,
    rowTitle: String,
    onBack: () -> Unit,
    onChannelClick: (Int, String) -> Unit,
    onChannelEpgClick: (Int, String) -> Unit,
) {
    // koinViewModel() returns the HomeViewModel tied to the current ViewModelStoreOwner, so this
    // screen sees the same state and events as any other screen that resolves it from that owner.
    val vm: HomeViewModel = koinViewModel()
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new state triggers recomposition of everything that reads it below.
    val state by vm.state.collectAsStateWithLifecycle()

    // Find the row that matches this rowId
    val row      = remember(state.channelRows, rowId) { state.channelRows.find { it.id == rowId } }
    // Filtering and sorting run over all streams, so the result is remembered and rebuilt only
    // when streams, rows or rowId change, not on every recomposition such as a favourite toggle.
    val allInRow = remember(state.streams, state.channelRows, rowId) {
        getAllChannelsForRow(rowId = rowId, allStreams = state.streams, channelRows = state.channelRows)
    }

    // Notify the ViewModel when leaving the grid
    DisposableEffect(Unit) {
        // The key Unit never changes, so EpgDisposeRequested is sent exactly once, when the screen
        // leaves composition, and never on recomposition.
        onDispose { vm.onEvent(HomeEvent.EpgDisposeRequested) }
    }

    // The stream whose action dialog is open; null means no dialog is shown.
    var dialogStream by remember { mutableStateOf<XtreamLiveStream?>(null) }

    // Get repository to propagate list before navigation
    val repository: CurrentPlaylistRepository = koinInject()

    // visibleChannels must be set before onChannelClick navigates, so whatever reads the
    // repository gets this grid's sorted list. Both a card tap and the dialog's watch button go
    // through this lambda.
    val onChannelSelected: (Int, String) -> Unit = { id, name ->
        repository.visibleChannels = allInRow
        onChannelClick(id, name)
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // statusBarsPadding keeps the header below the system status bar.
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
            // ── Header ────────────────────────────────────────────────────
            Row(
                modifier          = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { Text("←", color = MaterialTheme.colorScheme.primary) }
                Spacer(Modifier.size(8.dp))
                // weight(1f) takes all the remaining width and pushes the channel count to the
                // right edge.
                Text(
                    text          = rowTitle.uppercase(),
                    style         = MaterialTheme.typography.headlineSmall,
                    fontWeight    = FontWeight.Black,
                    color         = MaterialTheme.colorScheme.primary,
                    letterSpacing = 2.sp,
                    modifier      = Modifier.weight(1f),
                )
                // The count is allInRow.size. For broadcaster and category rows this is the
                // refiltered list, so it can differ from row.channels.size.
                Text(
                    text     = "${allInRow.size}",
                    style    = MaterialTheme.typography.labelMedium,
                    color    = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }

            // ── Content ───────────────────────────────────────────────────
            when {
                // Loading is checked first, so the spinner hides the grid even when the row is
                // already known.
                state.isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
                // row is null when no channel row has this id. In that case allInRow is also
                // empty, because getAllChannelsForRow returns early.
                row == null     -> Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                    Text("Nada por aqui", color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                }
                else -> ChannelGrid(
                    list                   = allInRow,
                    broadcasterLogoResId   = row.broadcasterLogoResId,
                    favorites              = state.favorites,
                    epgByStreamId          = state.epgByStreamId,
                    onChannelClick         = onChannelSelected, // Use repository-aware callback
                    onChannelLongPress     = { ch -> dialogStream = ch },
                    onEpgRequested         = { streamId -> vm.onEvent(HomeEvent.EpgRequested(streamId)) },
                )
            }
        }
    }

    // The dialog is composed after the Surface, so it draws on top. Every action clears
    // dialogStream, which closes it. isFavorite is read from the latest state, so the label always
    // matches the current favourites.
    dialogStream?.let { ch ->
        ActionDialog(
            stream = ch,
            isFavorite = ch.streamId in state.favorites,
            onFavoriteToggle = { vm.onEvent(HomeEvent.FavoriteToggled(ch.streamId)); dialogStream = null },
            onWatchClick = { onChannelSelected(ch.streamId, ch.name); dialogStream = null }, // Use repository-aware callback
            onProgrammingClick = { onChannelEpgClick(ch.streamId, ch.name); dialogStream = null },
            onDismiss = { dialogStream = null },
        )
    }
}

/**
 * Collects all matching channels for a broadcaster or category row from the raw streams,
 * sorted by channel type and quality. Other rows return their own channels.
 */
private fun getAllChannelsForRow(
    rowId: String,
    allStreams: List<XtreamLiveStream>,
    channelRows: List<ChannelRow>,
): List<XtreamLiveStream> {
    // An unknown rowId yields an empty list even when it has a broadcaster_ or category_ prefix,
    // so the row must exist before any filtering happens.
    val row = channelRows.find { it.id == rowId } ?: return emptyList()
    // The prefix checks decide where the channels come from. Any other id returns row.channels
    // unchanged and unsorted.
    return when {
        // Broadcaster rows ignore row.channels and take every stream whose name contains the
        // suffix, ignoring case. For example, rowId "broadcaster_abc" matches both "ABC HD" and
        // "xabcx".
        rowId.startsWith("broadcaster_") -> {
            val broadcaster = rowId.removePrefix("broadcaster_")
            allStreams
                .filter { it.name.contains(broadcaster, ignoreCase = true) }
                .sortedForRow()
        }
        // Category rows compare categoryId for exact string equality with the suffix after
        // "category_".
        rowId.startsWith("category_") -> {
            val categoryId = rowId.removePrefix("category_")
            allStreams
                .filter { it.categoryId == categoryId }
                .sortedForRow()
        }
        else -> row.channels
    }
}

/** Ordena por tipo de canal e qualidade (maior pontuação primeiro). */
private fun List<XtreamLiveStream>.sortedForRow() =
    sortedWith(compareByDescending<XtreamLiveStream> { ch ->
        val typeScore    = channelTypeScore(ch.name)
        // Type scores are multiples of 10 (10 to 100), so the type part moves in steps of at least
        // 1000, while quality adds at most 60. Type therefore decides the order, and quality only
        // breaks ties. Sorting is descending: "ABC HD" scores 100*100+60=10060 and comes before
        // "ABC Play HD" at 10*100+60=1060. sortedWith is stable, so equal scores keep their input
        // order.
        val qualityScore = qualitySortScoreForRow(ch.name)
        (typeScore * 100) + qualityScore
    })

/** Pontuação do tipo de canal usada na ordenação da grade. */
private fun channelTypeScore(name: String): Int {
    // The name is lowercased once and the checks run in order with the first match winning. "play
    // news" therefore scores 10, not 20. Matches are plain substrings, so the words can appear
    // inside longer words.
    val lower = name.lowercase()

    // 1. PLAY OU PLUS
    if (lower.contains("play")) return 10
    if (lower.contains("plus")) return 10

    // 2. NEWS (Notícias)
    if (lower.contains("news")) return 20

    // 3. NOVELAS
    if (lower.contains("novela")) return 20

    // 4. INTERNACIONAL OU PREMIUM
    if (lower.contains("internacional")) return 30
    if (lower.contains("premium"))       return 30

    // 5. GAZETA OU DOCUMENTARIO
    if (lower.contains("gazeta")) return 40
    // The stem "documentari" matches any name containing it, for example "documentario" and
    // "documentarios".
    if (lower.contains("documentari")) return 40

    // 6. OUTROS
    return 100
}

/**
 * Gives the tie-break score within one channel type; a higher score sorts earlier. The resulting
 * order is HD (60), unknown (50), FHD (40), 4K (30), SD (20).
 */
private fun qualitySortScoreForRow(name: String): Int {
    val lower = name.lowercase()
    // Usa \b (word boundary) para evitar falsos positivos:
    //   "hds"  → \bhd\b NÃO casa (s é word char, não há boundary)
    //   "(4k)" → parênteses são non-word chars → boundary válido → casa
    //   "84k"  → \b4k\b NÃO casa (8 é digit/word char, sem boundary)
    return when {
        // FHD is tested first. Because of the word boundary, \bhd\b never matches inside "fhd". A
        // name such as "x fhd hd" still scores 40, because the first matching branch wins.
        lower.contains(Regex("\\bfhd\\b"))                  -> 40
        lower.contains(Regex("\\b4k\\b"))                   -> 30
        lower.contains(Regex("\\bhd\\b"))                   -> 60
    // "(SD)" → \bsd\b casa
        lower.contains(Regex("\\bsd\\b"))                   -> 20
        else                                                -> 50   // desconhecido
    }
}

/**
 * Lays out the cards in a lazy grid whose column count and spacing come from TvDimensions.current.
 * Clicks, long presses and EPG requests are passed straight up to the caller.
 */
@Composable
private fun ChannelGrid(
    list: List<XtreamLiveStream>,
    broadcasterLogoResId: Int?,
    favorites: Set<Int>,
    epgByStreamId: Map<Int, ChannelEpg>,
    onChannelClick: (Int, String) -> Unit,
    onChannelLongPress: (XtreamLiveStream) -> Unit,
    onEpgRequested: (Int) -> Unit,
) {
    // Use centralized TV dimensions for grid columns and spacing
    val liveGridColumns = TvDimensions.current.liveGridColumns
    // The 32.dp bottom content padding lets the last row scroll fully clear of the screen edge.
    LazyVerticalGrid(
        columns = GridCells.Fixed(liveGridColumns),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(TvDimensions.current.gridVerticalSpacing),
        horizontalArrangement = Arrangement.spacedBy(TvDimensions.current.gridSpacing),
    ) {
        // Items are keyed by streamId, so per-card state such as the EPG LaunchedEffect follows
        // the channel. Lazy grids reject duplicate keys, so each streamId in list must be unique.
        items(
            items = list,
            key = { it.streamId },
        ) { stream ->
            ChannelCardGrid(
                stream = stream,
                isFavorite = stream.streamId in favorites,
                epg = epgByStreamId[stream.streamId],
                broadcasterLogoResId = broadcasterLogoResId,
                onClick = onChannelClick,
                onLongPress = { onChannelLongPress(stream) },
                onAppear = { onEpgRequested(stream.streamId) },
            )
        }
    }
}

/**
 * Channel card for the full-screen grid.
 * Shows logo (if any) or the channel's initial, an "AO VIVO" badge,
 * favorite star, channel name and the current EPG program when available.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChannelCardGrid(
    stream: XtreamLiveStream,
    isFavorite: Boolean,
    epg: ChannelEpg?,
    broadcasterLogoResId: Int?,
    onClick: (Int, String) -> Unit,
    onLongPress: () -> Unit,
    onAppear: () -> Unit,
) {
    // This runs when the card enters composition and again if streamId changes. Because the lazy
    // grid disposes cards that scroll off-screen, scrolling back sends another EpgRequested for
    // the same id.
    LaunchedEffect(stream.streamId) { onAppear() }

    // The modifier order puts the key handler before combinedClickable in the chain, so the Menu
    // key is seen before the clickable handles input.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            // Apply tvFocusable for D-pad focus detection
            .tvFocusable(shape = RoundedCornerShape(12.dp))
            // Menu key support via onPreviewKeyEvent (captures KeyUp before clickable)
            .onPreviewKeyEvent { event: KeyEvent ->
                if (event.type == KeyEventType.KeyUp && event.key == Key.Menu) {
                    // Releasing the Menu key opens the same dialog as a long press. Returning true
                    // consumes the event so it is not passed on; any other key returns false and
                    // continues normally.
                    onLongPress()
                    true
                } else false
            }
            .combinedClickable(
                onClick = { onClick(stream.streamId, stream.name) },
                onLongClick = onLongPress,
            ),
    ) {
        // ── Channel logo / visual area ─────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            // The logo has a fixed priority: the row's broadcaster resource first, then the
            // stream's icon URL, and finally the uppercase first letter of the name.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // The broadcaster resource is the same for the whole row, so in broadcaster rows
                // every card shows the same logo.
                if (broadcasterLogoResId != null) {
                    Image(
                        painter = painterResource(broadcasterLogoResId),
                        contentDescription = stream.name,
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        contentScale = ContentScale.Fit,
                    )
                } else if (!stream.streamIcon.isNullOrBlank()) {
                    // Coil's AsyncImage loads the URL asynchronously and fits it inside the padded
                    // 16:9 box.
                    AsyncImage(
                        model = stream.streamIcon,
                        contentDescription = stream.name,
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    // An empty name has no first character, so the card shows "?".
                    Text(
                        text = stream.name.firstOrNull()?.toString()?.uppercase() ?: "?",
                        style = MaterialTheme.typography.displayMedium,
                        fontWeight = FontWeight.Black,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            // "AO VIVO" badge
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(MaterialTheme.colorScheme.error)
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            ) {
                // This badge has no condition and appears on every card.
                Text(
                    text = "AO VIVO",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    fontSize = 9.sp,
                    letterSpacing = 0.5.sp,
                )
            }

            // Favorite star badge
            if (isFavorite) {
                // The star overlay is drawn at the top-right corner only when the stream's id is
                // in the favourites set.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(8.dp)
                        .size(24.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.Black.copy(alpha = 0.6f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("⭐", fontSize = 14.sp)
                }
            }
        }

        // The name below this spacer uses minLines and maxLines of 2, so every card has the same
        // height whether the name fills one line or two, and grid rows stay aligned.
        Spacer(Modifier.height(6.dp))

        // ── Channel name ──────────────────────────────────────────────
        Text(
            text = stream.name,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            minLines = 2,
            overflow = TextOverflow.Ellipsis,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onBackground,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
        )

        // ── EPG: programa atual ───────────────────────────────────────
        if (epg != null && epg.hasData && epg.current != null) {
            // The current programme line appears only when an EPG entry exists, hasData is true
            // and current is non-null. Otherwise the card is one line shorter.
            Text(
                text = "▶ ${epg.current.title}",
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 2.dp),
            )
        }
    }
}

/**
 * Offers four stacked actions for one stream. Each action runs a caller-supplied callback, and the
 * caller's callbacks also close the dialog.
 */
@Composable
private fun ActionDialog(
    stream: XtreamLiveStream,
    isFavorite: Boolean,
    onFavoriteToggle: () -> Unit,
    onWatchClick: () -> Unit,
    onProgrammingClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // remember keeps one FocusRequester across recompositions, so the requester attached to the
    // watch button is the one that receives the focus request.
    val watchFocus = remember { FocusRequester() }

    // Auto-focus on WATCH button when dialog opens
    LaunchedEffect(Unit) {
        // The effect runs once each time the dialog opens. requestFocus throws if the requester is
        // not yet attached; that exception is swallowed, and focus then stays wherever the dialog
        // puts it by default.
        try { watchFocus.requestFocus() } catch (_: Exception) {}
    }

    // All four buttons sit in the confirmButton slot as one column, and no dismiss slot is used.
    // Back presses and taps outside the dialog call onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
            ) {
                // WATCH — primary, always first, has focus
                Button(
                    onClick = onWatchClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(watchFocus),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                    ),
                    shape = RoundedCornerShape(8.dp),
                ) { Text("Assistir") }

                Spacer(Modifier.height(8.dp))

                TextButton(
                    onClick = onProgrammingClick,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Ver programação") }

                Spacer(Modifier.height(4.dp))

                // FAVORITES — access to toggle favorite status
                TextButton(
                    onClick = onFavoriteToggle,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The label follows isFavorite from the current state. The toggle closes the
                    // dialog at once, so the new label is only seen the next time the dialog
                    // opens.
                    Text(
                        text = if (isFavorite) "★ Remover dos favoritos" else "☆ Adicionar aos favoritos",
                        color = MaterialTheme.colorScheme.primary,
                    )
                }

                Spacer(Modifier.height(4.dp))

                // Cancel does the same as dismissing the dialog: it only clears the open stream.
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Cancelar") }
            }
        },
        title = {
            Text(
                text = stream.name,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        },
        text = {
            Text("Escolha uma ação")
        },
        containerColor = Color(0xFF1A1A1A),
    )
}
