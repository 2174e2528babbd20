/*
 * Shows a TV screen for one movie category: a hero banner fills the top half, and a six-column
 * poster grid lies under it and scrolls past it. CategoryListScreenTv reads the shared
 * MoviesViewModel state, keeps the movies of the given category that have a poster, and owns the
 * focusedMovie and heroMovie state. Grid cards report focus upward through onCardFocused. Each
 * focus change at once calls viewModel.ensurePlotForMovie and scrolls the grid, and after a 300 ms
 * pause it also replaces the hero movie. CategoryListContent stacks the grid and the hero,
 * CategoryHero crossfades between hero contents, and one FocusRequester links the first card, the
 * initial-focus loop and the Voltar button.
 */
package com.pelmetix.xcore.ui.movies

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.SubcomposeAsyncImage
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.ui.theme.PosterFallback
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.debounce
import org.koin.compose.viewmodel.koinViewModel

// ── Constantes de layout ──────────────────────────────────────────────────────
private const val GRID_COLUMNS = 6

// Proporção do poster (2:3)
private const val POSTER_ASPECT_RATIO = 2f / 3f

// Hero ocupa a metade superior da tela
private const val HERO_HEIGHT_FRACTION = 0.50f

// Grid começa após 50% da tela
private const val GRID_TOP_FRACTION = 0.50f

// Hero layout: texto à esquerda (45%) / backdrop à direita (55%)
private const val HERO_TEXT_WIDTH_FRACTION = 0.45f
/**
 * The two fractions add up to 1.0, so the text panel (from the start edge) and the backdrop (from
 * the end edge) meet and cover the whole hero width between them.
 */
private const val HERO_BACKDROP_WIDTH_FRACTION = 0.55f
// Debounce do foco para atualização do hero (evita flicker ao navegar rápido)
private const val HERO_FOCUS_DEBOUNCE_MS = 300L

// Duração do fade entre backdrops no hero
private const val HERO_FADE_DURATION_MS = 400

/**
 * Tela de lista de filmes de uma categoria específica.
 *
 * Layout:
 *  ┌──────────────────────────────────────────┐
 *  │  Hero (50%)  │ text panel │ backdrop    │
 *  ├──────────────────────────────────────────┤
 *  │              ↕ scroll                    │
 *  │   Grid 6 colunas de todos os filmes      │
 *  │   com poster 2:3                         │
 *  └──────────────────────────────────────────┘
 *
 * Ao focar um card, o hero atualiza com debounce (300ms) exibindo:
 *  - backdrop (TMDB, stream_icon ou capa)
 *  - título do filme
 *  - nome da categoria
 *  - ano (se disponível no nome)
 *  - sinopse (TMDB > plot)
 */
@Composable
fun CategoryListScreenTv(
    categoryId: String,
    categoryName: String,
    onMovieClick: (streamId: Int, movieName: String) -> Unit = { _, _ -> },
    onBack: () -> Unit = {},
    /** Padding extra na parte inferior para não ficar atrás da nav bar. */
    bottomPadding: Dp = 0.dp,
) {
    // Handler desativado: o back padrão do sistema continua valendo.
    BackHandler(enabled = false) { onBack() }
    // The view model comes from Koin, and its state is collected with the lifecycle, so collection
    // pauses while the screen is below STARTED.
    val viewModel: MoviesViewModel = koinViewModel<MoviesViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Filmes da categoria — filtra pela categoryId recebida como parâmetro e descarta os sem poster
    val movies = remember(state.movies, categoryId) {
        // This is recomputed only when the full movie list or categoryId changes. Movies with a
        // null or blank streamIcon are dropped, so every card on this screen has an image URL to
        // load.
        state.movies
            .filter { movie -> movie.categoryId == categoryId }
            .filter { movie -> !movie.streamIcon.isNullOrBlank() }
    }

    // ── Estado de foco ────────────────────────────────────────────────────────
    var focusedMovie by remember { mutableStateOf<XtreamMovie?>(null) }
    // Hero atualiza com debounce — evita flicker ao navegar rápido entre cards
    var heroMovie by remember { mutableStateOf<XtreamMovie?>(null) }

    // This one requester is attached to the first grid card. The initial-focus loop calls it, and
    // the Voltar button uses it as its D-pad down target.
    val firstCardFocus = remember { FocusRequester() }
    // The grid state is hoisted here so that the focus-driven scroll effect below can animate the
    // grid.
    val gridState = rememberLazyGridState()

    // Hero inicializa com o primeiro item imediatamente ao carregar
    LaunchedEffect(movies) {
        // This only fills an empty hero. A later update of the movie list therefore keeps a hero
        // that focus has already chosen.
        if (heroMovie == null && movies.isNotEmpty()) {
            heroMovie = movies.first()
        }
    }

    // Notifica o ViewModel a cada mudança de foco — sem debounce
    LaunchedEffect(Unit) {
        // snapshotFlow emits only when focusedMovie changes, and filterNotNull skips the initial
        // null. Refocusing the same movie therefore does not call the view model again.
        snapshotFlow { focusedMovie }
            .filterNotNull()
            .collect { movie ->
                viewModel.ensurePlotForMovie(movie)
            }
    }

    // Hero atualiza com debounce — evita troca rápida de overview ao navegar entre colunas
    LaunchedEffect(Unit) {
        // After debounce, only a movie that keeps focus for 300 ms reaches the hero. For example,
        // crossing five cards at 100 ms each updates the hero once, to the last card.
        snapshotFlow { focusedMovie }
            .filterNotNull()
            .debounce(HERO_FOCUS_DEBOUNCE_MS)
            .collect { movie ->
                heroMovie = movie
            }
    }

    // Faz scroll animado até o início da linha do filme focado.
    LaunchedEffect(focusedMovie) {
        // The effect restarts on every focus change, and a newer focus cancels a scroll that is
        // still running.
        val movie = focusedMovie ?: return@LaunchedEffect
        // The match uses streamId, not object equality. The result is -1 when the focused movie is
        // no longer in the filtered list, and the next line then stops.
        val idx = movies.indexOfFirst { it.streamId == movie.streamId }
        if (idx < 0) return@LaunchedEffect
        // Integer division rounds down to the row's first index. For example, idx 14 gives 14 / 6
        // = 2, times 6 = 12, so the grid scrolls to item 12, the start of the third row.
        val rowStart = (idx / GRID_COLUMNS) * GRID_COLUMNS
        gridState.animateScrollToItem(rowStart)
    }

    // Dá foco ao primeiro card quando a lista estiver pronta (até 20 tentativas)
    val currentMovies by rememberUpdatedState(movies)
    // The loop is keyed on Unit, so it runs once. rememberUpdatedState lets it see the latest
    // filtered list instead of the list captured at launch.
    LaunchedEffect(Unit) {
        // It checks up to 20 times, 100 ms apart (about 2 s), and then gives up without focusing
        // anything.
        repeat(20) {
            if (currentMovies.isNotEmpty()) {
                // This extra wait gives the grid time to compose the first card, so the requester
                // is attached before requestFocus is called.
                delay(200L)
                try {
                    // requestFocus throws if the requester is not yet attached to a composed node.
                    // That failure is swallowed, and the loop still ends on the next line.
                    firstCardFocus.requestFocus()
                } catch (e: Exception) {
                }
                return@LaunchedEffect
            }
            delay(100L)
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
    ) {
        // The order of the branches matters. The spinner appears only while loading with no movies
        // at all, so a reload that already has cached movies keeps showing the grid.
        when {
            // This tests the unfiltered state.movies, not the filtered list. A loaded category
            // with no poster-bearing movies falls through to the empty message.
            state.isLoading && state.movies.isEmpty() -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                }
            }

            // This is also reached when movies exist but none match categoryId or all of them lack
            // a streamIcon.
            movies.isEmpty() -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Nenhum filme nesta categoria",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }

            else -> {
                // The hero is copied to a local value so that the three lookups below read the
                // same movie. Each map is keyed by streamId and gives null until the view model
                // has an entry, and CategoryHero then falls back.
                val hero = heroMovie
                val heroBackdrop = hero?.let { state.heroBackdropsByMovieId[it.streamId] }
                val heroTmdbOverview = hero?.let { state.heroOverviewsByMovieId[it.streamId] }
                val heroXtreamPlot = hero?.let { state.heroPlotsByMovieId[it.streamId] }
                CategoryListContent(
                    categoryName = categoryName,
                    movies = movies,
                    heroMovie = hero,
                    heroBackdrop = heroBackdrop,
                    heroTmdbOverview = heroTmdbOverview,
                    heroXtreamPlot = heroXtreamPlot,
                    firstCardFocus = firstCardFocus,
                    gridState = gridState,
                    bottomPadding = bottomPadding,
                    onCardFocused = { movie -> focusedMovie = movie },
                    onMovieClick = onMovieClick,
                    onBack = onBack,
                )
            }
        }
    }
}

@Composable
private fun CategoryListContent(
    categoryName: String,
    movies: List<XtreamMovie>,
    heroMovie: XtreamMovie?,
    heroBackdrop: String?,
    heroTmdbOverview: String?,
    heroXtreamPlot: String?,
    firstCardFocus: FocusRequester,
    gridState: LazyGridState,
    bottomPadding: Dp,
    onCardFocused: (XtreamMovie) -> Unit,
    onMovieClick: (Int, String) -> Unit,
    onBack: () -> Unit,
) {
    // BoxWithConstraints supplies maxHeight for the hero size. For example, maxHeight 540.dp gives
    // heroHeight 270.dp. The grid is drawn first and the hero Box second, so the hero paints over
    // the grid's top area. The grid's top padding equals heroHeight, so the first row starts just
    // under the hero and rows scroll beneath it.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val heroHeight = maxHeight * HERO_HEIGHT_FRACTION

        // Grid ocupa a tela inteira; padding começa após o hero para os cards
        // não ficarem por baixo dele.
        LazyVerticalGrid(
            columns = GridCells.Fixed(GRID_COLUMNS),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 32.dp,
                end = 32.dp,
                top = heroHeight,
                bottom = bottomPadding + 32.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // streamId is the item key, so it must be unique within the filtered list, because a
            // lazy grid rejects repeated keys. Only the card equal to movies.first() gets the
            // firstCardFocus modifier.
            items(
                movies,
                key = { it.streamId },
            ) { movie ->
                CategoryMovieCardTv(
                    movie = movie,
                    focusModifier = if (movie == movies.first()) Modifier.focusRequester(firstCardFocus) else Modifier,
                    onClick = { onMovieClick(movie.streamId, movie.name) },
                    onFocused = { onCardFocused(movie) },
                )
            }
        }

        // Hero banner sobre o topo do grid (texto + backdrop + fade horizontal)
        Box(
            Modifier
                .fillMaxWidth()
                .height(heroHeight)
                .align(Alignment.TopStart)
                .background(Color(0xFF0A0A0A)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Until heroMovie is set, the hero area shows only its dark background.
            if (heroMovie != null) {
                CategoryHero(
                    movie = heroMovie,
                    backdropUrl = heroBackdrop,
                    tmdbOverview = heroTmdbOverview,
                    xtreamPlot = heroXtreamPlot,
                    categoryName = categoryName,
                    firstCardFocus = firstCardFocus,
                    onBack = onBack,
                )
            }
        }
    }
}

// ── Hero banner ───────────────────────────────────────────────────────────────

@Composable
private fun CategoryHero(
    movie: XtreamMovie,
    backdropUrl: String?,
    tmdbOverview: String?,
    xtreamPlot: String?,
    categoryName: String,
    firstCardFocus: FocusRequester,
    onBack: () -> Unit,
) {
    // TMDB overview wins, then the Xtream plot, then a fixed message. Blank strings count as
    // missing. For example, tmdbOverview "  " with xtreamPlot "A heist" gives "A heist".
    val overview = tmdbOverview?.takeIf { it.isNotBlank() }
        ?: xtreamPlot?.takeIf { it.isNotBlank() }
        ?: "Sinopse indisponível."

    // Any change in the movie, the backdrop or the overview triggers a 400 ms fade, including a
    // backdrop that arrives late for the same movie. The content lambda uses the destructured
    // values, so each faded layer draws its own state.
    Crossfade(
        targetState = Triple(movie, backdropUrl, overview),
        modifier = Modifier.fillMaxSize(),
        animationSpec = tween(HERO_FADE_DURATION_MS),
        label = "category-hero-crossfade",
    ) { (m, back, ov) ->
        // Nome da categoria mostrado acima do título
        CategoryHeroContent(
            movie = m,
            backdropUrl = back,
            overview = ov,
            categoryName = categoryName,
            firstCardFocus = firstCardFocus,
            onBack = onBack,
        )
    }
}

/**
 * Conteúdo interno do hero:
 *  - backdrop ocupa 55% à direita, com fade horizontal e vertical
 *  - painel de texto (45% à esquerda) com fundo #0A0A0A
 *  - botão Voltar no topo do painel, acima da categoria
 */
@Composable
private fun CategoryHeroContent(
    movie: XtreamMovie,
    backdropUrl: String?,
    overview: String,
    categoryName: String,
    firstCardFocus: FocusRequester,
    onBack: () -> Unit,
) {
    // The backdrop and the text column are layered in one Box. The text panel is drawn last with
    // an opaque background, so it covers the backdrop where they could overlap.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A)),
        contentAlignment = Alignment.TopStart,
    ) {
        // ── Backdrop (55% direita) ──
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(HERO_BACKDROP_WIDTH_FRACTION)
                .align(Alignment.CenterEnd),
            contentAlignment = Alignment.TopStart,
        ) {
            // The first non-blank value wins: the TMDB backdrop, then the card icon, then the
            // cover. When the cover is also blank, the plain dark box below is used.
            val imageUrl = backdropUrl?.takeIf { it.isNotBlank() }
                ?: movie.streamIcon?.takeIf { it.isNotBlank() }
                ?: movie.cover
            if (!imageUrl.isNullOrBlank()) {
                // The loading and error slots use the same dark fill as the hero, so the panel
                // does not flash a different colour while an image loads or fails.
                SubcomposeAsyncImage(
                    model = imageUrl,
                    contentDescription = movie.name,
                    modifier = Modifier.fillMaxSize(),
                    loading = { Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) },
                    error = { Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) },
                    contentScale = ContentScale.Crop,
                )
            } else {
                Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A)))
            }
            // Horizontal fade: solid → transparent (600px)
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            colors = listOf(
                                Color(0xFF0A0A0A),
                                Color(0xFF0A0A0A).copy(alpha = 0.85f),
                                Color(0xFF0A0A0A).copy(alpha = 0.30f),
                                Color.Transparent,
                            ),
                            startX = 0f,
                            endX = 600f,
                        )
                    ),
            )
            // Vertical gradiente: transparente ao topo, escuro na base
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Transparent,
                                Color(0xFF0A0A0A).copy(alpha = 0.5f),
                                Color(0xFF0A0A0A).copy(alpha = 0.9f),
                                Color(0xFF0A0A0A),
                            )
                        )
                    ),
            )
        }

        // ── Painel de texto (45% esquerda, fundo #0A0A0A — cobre o grid por baixo) ──
        // Texto começa no topo, botão Voltar inline.
        Column(
            modifier = Modifier
                .fillMaxWidth(HERO_TEXT_WIDTH_FRACTION)
                .fillMaxHeight()
                .background(Color(0xFF0A0A0A))
                .padding(start = 48.dp, end = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Spacer(Modifier.height(24.dp))
            // focusProperties sends D-pad down from the Voltar button straight to the first card,
            // not to whatever card directional search would pick below the button.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Botão Voltar inline; seta para baixo leva ao primeiro card
                TextButton(
                    onClick = onBack,
                    modifier = Modifier.focusProperties { down = firstCardFocus },
                ) {
                    Text("Voltar")
                }
            }
            Spacer(Modifier.height(8.dp))
            // Nome da categoria
            Text(
                text = categoryName.uppercase(),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.8f),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.height(12.dp))
            // Título
            Text(
                text = movie.name,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                lineHeight = 28.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Ano extraído do nome (ex: "Filme (2023)" → "2023")
            val year = extractYearFromCategoryMovieName(movie.name)
            // The year line and its spacer are added only when the name contains a four-digit
            // number in parentheses.
            if (year != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = year,
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // The weights 0.3 and 0.6 split the leftover column height 1:2 around the synopsis.
            // For example, 90 dp leftover gives 30 dp above it and 60 dp below it.
            Spacer(Modifier.weight(0.3f))
            // Sinopse (até 4 linhas)
            Text(
                text = overview,
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 18.sp,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.weight(0.6f))
        }
    }
}

/** Extrai o ano do formato "Nome do Filme (2024)" */
private fun extractYearFromCategoryMovieName(name: String): String? {
    // find returns the first match, so "Film (1999) (2020)" gives "1999". "Film 2020", which has
    // no parentheses, gives null.
    val regex = Regex("""\((\d{4})\)""")
    return regex.find(name)?.groupValues?.get(1)
}

// ── Card de filme na grid ─────────────────────────────────────────────────────

@Composable
fun CategoryMovieCardTv(
    movie: XtreamMovie,
    focusModifier: Modifier,
    onClick: () -> Unit,
    onFocused: () -> Unit,
) {
    var isFocused by remember { mutableStateOf(false) }
    // The card grows to 108% while focused and animates back over 180 ms.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.08f else 1f,
        animationSpec = tween(durationMillis = 180),
        label = "cat-card-scale",
    )

    // The effect is keyed on isFocused, so onFocused runs once each time the card gains focus, not
    // on every recomposition. Losing focus calls nothing, so focusedMovie keeps the last focused
    // card.
    LaunchedEffect(isFocused) {
        if (isFocused) onFocused()
    }

    Column(modifier = Modifier) {
        // The order of modifiers matters. Scale comes first, so the border and clip grow with the
        // card. The focus requester and onFocusChanged come before clickable, whose focus target
        // they observe. clip comes after border, so the yellow border follows the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(POSTER_ASPECT_RATIO)
                .scale(scale)
                .then(focusModifier)
                .onFocusChanged { isFocused = it.isFocused }
                .border(
                    width = if (isFocused) 3.dp else 0.dp,
                    color = if (isFocused) Color(0xFFFFC107) else Color.Transparent,
                    shape = RoundedCornerShape(8.dp),
                )
                .clip(RoundedCornerShape(8.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.TopStart,
        ) {
            // On this screen the list was already filtered to non-blank icons, so cards take the
            // image branch, and PosterFallback then appears only through the error slot.
            val imageUrl = movie.streamIcon
            if (!imageUrl.isNullOrBlank()) {
                SubcomposeAsyncImage(
                    model = movie.streamIcon,
                    contentDescription = movie.name,
                    modifier = Modifier.fillMaxSize(),
                    loading = { Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant)) },
                    error = { PosterFallback(title = movie.name) },
                    contentScale = ContentScale.Crop,
                )
            } else {
                PosterFallback(title = movie.name)
            }

            // The badge is hidden when the rating is null, blank or exactly "0". "7.5" shows as "★
            // 7.5", and a value such as "0.0" still shows.
            val rating = movie.rating?.takeIf { it.isNotBlank() && it != "0" }
            if (rating != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = "★ $rating",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
