package com.pelmetix.xcore.ui.movies

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.repository.TelemetryClient
import com.pelmetix.xcore.ui.theme.tvFocusable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

private const val CONTINUE_ROW_KEY = "row_continue"
private val MOVIE_CARD_WIDTH_TV = 120.dp

/**
 * Versão Android TV da aba Filmes: hero do filme focado no topo, rows por categoria abaixo.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MoviesScreenTv(
    onMovieClick: (streamId: Int, movieName: String) -> Unit = { _, _ -> },
    onCategoryClick: (categoryId: String, categoryName: String) -> Unit = { _, _ -> },
    bottomPadding: Dp = 0.dp,
) {
    val viewModel: MoviesViewModel = koinViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val telemetryClient = koinInject<TelemetryClient>()
    val registry = remember { TvRowFocusRegistry() }
    val listState = rememberLazyListState()

    var focusedMovie by remember { mutableStateOf<XtreamMovie?>(null) }
    val heroMovie = remember { mutableStateOf<XtreamMovie?>(null) }
    val focusedRowIndex = remember { mutableStateOf(0) }
    val lastScrollToItemAtMs = remember { mutableStateOf(0L) }
    val scrollStartFocusedRow = remember { mutableStateOf<Int?>(null) }
    val scrollStartOffset = remember { mutableStateOf(0) }
    val unexpectedScrollAlreadyReported = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        snapshotFlow { focusedMovie ?: state.featuredMovies.firstOrNull() }
            .debounce(300L)
            .collect(HeroMovieCollector(heroMovie))
    }
    LaunchedEffect(Unit) {
        snapshotFlow { focusedMovie }.filterNotNull().collect(PlotEnsuringCollector(viewModel))
    }
    LaunchedEffect(Unit) {
        snapshotFlow { listState.isScrollInProgress }.collect(
            UnexpectedScrollCollector(
                listState, telemetryClient, lastScrollToItemAtMs, focusedRowIndex,
                scrollStartFocusedRow, scrollStartOffset, unexpectedScrollAlreadyReported,
            )
        )
    }

    val rows: List<Any?> = buildList {
        state.recommendedRow?.let { add(it) }
        addAll(state.genreRows)
    }
    val rowKeys = buildList {
        if (state.continueWatching.isNotEmpty()) add(CONTINUE_ROW_KEY)
        rows.forEach { add("row_${(it as GenreRow).categoryId}") }
    }

    // Foco inicial no primeiro card da primeira row com filmes
    val firstRowKey = rowKeys.firstOrNull { key ->
        key == CONTINUE_ROW_KEY || rows.any { "row_${(it as GenreRow).categoryId}" == key && !it.isSkeleton }
    }
    LaunchedEffect(firstRowKey) {
        if (firstRowKey == null) return@LaunchedEffect
        repeat(5) {
            try {
                registry.firstCardFor(firstRowKey).requestFocus()
                return@LaunchedEffect
            } catch (_: Exception) {
                delay(100)
            }
        }
    }

    LaunchedEffect(focusedRowIndex.value) {
        if (focusedRowIndex.value < 0 || focusedRowIndex.value >= rowKeys.size) return@LaunchedEffect
        lastScrollToItemAtMs.value = System.currentTimeMillis()
        listState.animateScrollToItem(focusedRowIndex.value)
    }

    val onCardFocused: (XtreamMovie, Int, Int) -> Unit = { movie, rowIndex, _ ->
        focusedMovie = movie
        focusedRowIndex.value = rowIndex
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        when {
            state.isLoading && state.loadingPhase == LoadingPhase.INITIAL -> MoviesLoading()

            state.errorMessage != null && state.movies.isEmpty() -> MoviesError(
                message = state.errorMessage!!,
                onRetry = { viewModel.onEvent(MoviesEvent.Retry) },
                retryContent = ComposableSingletonsMoviesScreenTv.retryButtonLabel,
            )

            else -> Column(modifier = Modifier.fillMaxSize()) {
                val hero = heroMovie.value
                val overview = hero?.let {
                    state.heroOverviewsByMovieId[it.streamId] ?: state.heroPlotsByMovieId[it.streamId]
                } ?: ""
                Crossfade(
                    targetState = Triple(hero, hero?.name ?: "", overview),
                    modifier = Modifier.fillMaxWidth().height(220.dp),
                    label = "movies-hero-crossfade",
                    content = ComposableSingletonsMoviesScreenTv.heroCrossfadeContent,
                )
                val genreRowContent = GenreRowItemContent(
                    items = rows,
                    defaultBringIntoViewSpec = LocalBringIntoViewSpec.current,
                    rowKeys = rowKeys,
                    registry = registry,
                    onMovieClick = onMovieClick,
                    onCardFocused = onCardFocused,
                    onCategoryClick = onCategoryClick,
                )
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(top = 8.dp, bottom = bottomPadding + 24.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    if (state.continueWatching.isNotEmpty()) {
                        item(key = CONTINUE_ROW_KEY) {
                            ContinueWatchingRowTv(
                                items = state.continueWatching,
                                movies = state.movies,
                                registry = registry,
                                onMovieClick = onMovieClick,
                                onCardFocused = onCardFocused,
                            )
                        }
                    }
                    items(
                        rows.size,
                        key = GenreRowKey({ "row_${(it as GenreRow).categoryId}" }, rows),
                        contentType = GenreRowContentType(GenreRowNullKey, rows),
                    ) { index ->
                        with(genreRowContent) { Content(index) }
                    }
                }
            }
        }
    }
}

@Composable
private fun ContinueWatchingRowTv(
    items: List<WatchProgress>,
    movies: List<XtreamMovie>,
    registry: TvRowFocusRegistry,
    onMovieClick: (Int, String) -> Unit,
    onCardFocused: (XtreamMovie, Int, Int) -> Unit,
) {
    val itemContent = ContinueWatchingItemContent(
        items, movies, registry.firstCardFor(CONTINUE_ROW_KEY), onMovieClick, onCardFocused, 0,
    )
    Column(modifier = Modifier.fillMaxWidth()) {
        RowTitleTv("CONTINUE ASSISTINDO")
        LazyRow(
            modifier = Modifier.focusGroup(),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(
                items.size,
                key = ContinueWatchingItemKey({ _, p -> p.movieId }, items),
                contentType = ContinueWatchingItemContentType(items),
            ) { index -> itemContent(this, index) }
        }
    }
}

@Composable
private fun RowTitleTv(title: String) {
    Text(
        text = title.uppercase(),
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.Bold,
        letterSpacing = 2.sp,
        color = Color.White,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
    )
}

@Composable
fun HeroSkeleton() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 12.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}

@Composable
fun HeroContent(movie: XtreamMovie, title: String, overview: String) {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {
        val imageUrl = movie.cover?.takeIf { it.isNotBlank() } ?: movie.streamIcon
        if (!imageUrl.isNullOrBlank()) {
            SubcomposeAsyncImage(
                model = imageUrl,
                contentDescription = title,
                modifier = Modifier.fillMaxHeight().fillMaxWidth(0.55f).align(Alignment.CenterEnd),
                loading = ComposableSingletonsMoviesScreenTv.imageLoadingPlaceholder,
                error = ComposableSingletonsMoviesScreenTv.imageErrorPlaceholder,
                contentScale = ContentScale.Crop,
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(0.45f).fillMaxHeight().padding(start = 48.dp, top = 24.dp, end = 24.dp),
        ) {
            Text(
                text = title,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            val rating = movie.rating?.takeIf { it.isNotBlank() && it != "0" }
            if (rating != null) {
                Spacer(Modifier.height(4.dp))
                Text(text = "★ $rating", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = overview,
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 13.sp,
                lineHeight = 18.sp,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
fun GenreRowTv(
    row: GenreRow,
    registry: TvRowFocusRegistry,
    rowKey: String,
    rowIndex: Int,
    onMovieClick: (Int, String) -> Unit,
    onCardFocused: (XtreamMovie, Int, Int) -> Unit,
    onCategoryClick: () -> Unit,
) {
    val itemContent = GenreItemContent(row.movies, registry.firstCardFor(rowKey), onMovieClick, onCardFocused, rowIndex)
    Column(modifier = Modifier.fillMaxWidth()) {
        RowTitleTv(row.categoryName)
        LazyRow(
            modifier = Modifier.focusGroup(),
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(
                row.movies.size,
                key = GenreItemKey({ _, m -> m.streamId }, row.movies),
                contentType = GenreItemContentType(row.movies),
            ) { index -> itemContent(this, index) }
            if (row.hasMore) {
                item(key = "see_more_${row.categoryId}") {
                    Box(
                        modifier = Modifier
                            .width(MOVIE_CARD_WIDTH_TV)
                            .aspectRatio(2f / 3f)
                            .tvFocusable(RoundedCornerShape(8.dp))
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFF1A1A1A))
                            .clickable { onCategoryClick() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(text = "Ver todos", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

@Composable
fun SkeletonGenreRowTv(categoryName: String) {
    val skeletons: List<Any?> = List(8) { it }
    val itemContent = remember { SkeletonItemContent(skeletons) }
    Column(modifier = Modifier.fillMaxWidth()) {
        RowTitleTv(categoryName)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(skeletons.size, contentType = SkeletonContentType(SkeletonNullKey, skeletons)) { index ->
                with(itemContent) { Content(index) }
            }
        }
    }
}

@Composable
fun MovieCardTv(
    movie: XtreamMovie,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onFocused: () -> Unit,
) {
    Column(
        modifier = Modifier
            .width(MOVIE_CARD_WIDTH_TV)
            .then(modifier)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .tvFocusable(RoundedCornerShape(8.dp))
            .clickable { onClick() },
    ) {
        MoviePosterImage(movie)
        Spacer(Modifier.height(4.dp))
        Text(
            text = movie.name,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun ContinueWatchingCardTv(
    progress: WatchProgress,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onFocused: () -> Unit,
) {
    Column(
        modifier = Modifier
            .width(200.dp)
            .then(modifier)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .tvFocusable(RoundedCornerShape(8.dp))
            .clickable { onClick() },
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            if (!progress.streamIcon.isNullOrBlank()) {
                SubcomposeAsyncImage(
                    model = progress.streamIcon,
                    contentDescription = progress.title,
                    modifier = Modifier.fillMaxSize(),
                    loading = ComposableSingletonsMoviesScreenTv.imageLoadingPlaceholder,
                    error = ComposableSingletonsMoviesScreenTv.imageErrorPlaceholder,
                    contentScale = ContentScale.Crop,
                )
            }
            LinearProgressIndicator(
                progress = { progress.progressFraction },
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomStart),
            )
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = progress.title,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onBackground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = "${progress.remainingMinutes} min restantes",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
fun SkeletonCardTv() {
    Box(
        modifier = Modifier
            .width(MOVIE_CARD_WIDTH_TV)
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    )
}
