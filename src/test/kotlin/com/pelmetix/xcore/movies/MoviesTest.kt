/*
 * Parameterized Robolectric tests that run every case twice, once with LocalIsTv false and once
 * with it true. They cover the movies tab and its category list, the detail screen with its TMDB
 * poster lookup, resuming and resetting saved progress, and the continue-watching row. Each test
 * saves stub credentials in @Before and stops Koin in @After. seen matches text regardless of
 * case, or a content description, in the unmerged tree, and waitUntil polls it while advancing the
 * main looper 200 ms per try. The detail tests give the screen their own ViewModelStoreOwner, so
 * the MovieDetailViewModel it creates can be pulled out and its state checked.
 */
package com.pelmetix.xcore.movies

import com.pelmetix.xcore.football.waitLooping
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.football.loginToPanel
import com.pelmetix.xcore.football.moreLike
import com.pelmetix.xcore.football.panelWith
import com.pelmetix.xcore.football.scrollRowToSeeAll
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.movies.CategoryListScreen
import com.pelmetix.xcore.ui.movies.MovieDetailScreen
import com.pelmetix.xcore.ui.movies.MovieDetailViewModel
import com.pelmetix.xcore.ui.movies.MoviesScreen
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.ParameterizedRobolectricTestRunner

@RunWith(ParameterizedRobolectricTestRunner::class)
class MoviesTest(private val isTv: Boolean) {
    @get:Rule val rule = createComposeRule()

    companion object {
        // Each array holds one run's constructor argument; the run name shows which layout failed.
        @JvmStatic @ParameterizedRobolectricTestRunner.Parameters(name = "tv={0}")
        fun layouts() = listOf(arrayOf<Any>(false), arrayOf<Any>(true))

        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    /**
     * 600_000 ms of 8_160_000 ms is about 7% watched; the resume test expects exactly 600_000
     * back.
     */
    private val progress = WatchProgress(201, "Matrix (1999)", positionMs = 600_000, durationMs = 8_160_000)

    @Before fun credentials() = runBlocking {
        // The trailing slash is trimmed to match how loginToPanel saves the panel URL.
        GlobalContext.get().get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url.trimEnd('/'))
    }

    @After fun tearDown() = stopKoin()

    /**
     * The layout comes from the run's parameter through LocalIsTv.
     */
    private fun show(content: @Composable () -> Unit) =
        rule.setContent { XCoreTheme { CompositionLocalProvider(LocalIsTv provides isTv) { content() } } }

    /**
     * ignoreCase matches a label whatever case the screen renders it in; the unmerged tree reaches
     * text inside merged cards.
     */
    private fun seen(text: String) = rule.onAllNodes(hasText(text, ignoreCase = true) or hasContentDescription(text), useUnmergedTree = true)
        .fetchSemanticsNodes().isNotEmpty()

    private fun waitUntil(condition: () -> Boolean) = rule.waitLooping(step = 200, condition = condition)

    @Test fun moviesTabShowsCategoryRowsAndVerTodosListsTheCategory() {
        // "Top 10 Netflix" gets 11 films, more than its row shows, so only it has "Ver todos".
        loginToPanel(panelWith("vod_streams" to { moreLike(it, "stream_id", 210, "Filme Extra", 9) }))
        var category by mutableStateOf<Pair<String, String>?>(null)
        // The tab shows its rows until a category is clicked; the click swaps in that category's
        // list.
        show {
            val c = category
            if (c == null) MoviesScreen(onCategoryClick = { id, name -> category = id to name })
            else CategoryListScreen(c.first, c.second)
        }
        // Films from the first row and from further on show that the rows have loaded.
        waitUntil { seen("Top 10 Netflix") && seen("Matrix (1999)") && seen("A Origem (2010)") }
        // On TV "Ver todos" closes the row, so the first row is scrolled to its end.
        if (isTv) rule.scrollRowToSeeAll()
        rule.onAllNodes(hasText("Ver todos"), useUnmergedTree = true).onFirst().performClick()
        // The click reports category id 10 with its name, and the list then shows films of that
        // category.
        waitUntil { category == ("10" to "Top 10 Netflix") && seen("Matrix (1999)") && seen("A Origem (2010)") }
        // Interestelar (2014) must be absent, so the list holds only the clicked category.
        assertEquals(false, seen("Interestelar (2014)"))
    }

    @Test fun detailShowsPlotRatingTmdbPosterAndRelatedMovies() {
        // A store owned by the test, so the screen's ViewModel can be found after composition.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        show { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { MovieDetailScreen(201, "Matrix (1999)") } }
        waitUntil { seen("Um hacker descobre que o mundo é uma simulação.") && seen("★ 8.7") && seen("A Origem (2010)") }
        // single fails unless the store holds exactly one MovieDetailViewModel.
        val vm = owner.viewModelStore.keys().map { owner.viewModelStore[it] }.filterIsInstance<MovieDetailViewModel>().single()
        // The TMDB poster arrives after the panel info, so it is awaited on its own.
        waitUntil { vm.state.value.tmdbPosterUrl != null }
        assertEquals("https://image.tmdb.org/t/p/w342/matrix-poster.jpg", vm.state.value.tmdbPosterUrl)
    }

    @Test fun movieTmdbDoesNotKnowKeepsThePanelsCover() {
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        show { CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { MovieDetailScreen(204, "Filme Caseiro Sem Cadastro") } }
        waitUntil { seen("Um filme que o TMDB não conhece.") }
        // Lets pending work settle before the state is read, so a null poster is the final result.
        rule.waitForIdle()
        val state = owner.viewModelStore.keys().map { owner.viewModelStore[it] }.filterIsInstance<MovieDetailViewModel>().single().state.value
        assertNull(state.tmdbPosterUrl)
        // The cover stays the panel's own image, whose URL is built from the stub URL.
        assertEquals(Stubs.xtream.url + "images/poster.png", state.info?.info?.movieImage)
    }

    @Test fun savedProgressOffersResumeAndResetClearsIt() {
        val repo = GlobalContext.get().get<WatchProgressRepository>()
        // Progress is saved before the screen opens, so the first load finds it.
        runBlocking { repo.saveProgress(progress) }
        var playedAt: Long? = null
        show { MovieDetailScreen(201, "Matrix (1999)", onPlay = { _, _, positionMs -> playedAt = positionMs }) }
        waitUntil { seen("CONTINUAR") }
        rule.onNodeWithText("CONTINUAR").performClick()
        // CONTINUAR passes the saved position to onPlay.
        assertEquals(600_000L, playedAt)
        rule.onNodeWithText("REINICIAR").performClick()
        // REINICIAR clears the progress, so the button falls back to ▶ ASSISTIR.
        waitUntil { seen("▶ ASSISTIR") }
        assertNull(runBlocking { repo.getProgress(201) })
    }

    @Test fun continueWatchingRowShowsAndRemovalEmptiesIt() {
        runBlocking { GlobalContext.get().get<WatchProgressRepository>().saveProgress(progress) }
        show { MoviesScreen() }
        waitUntil { seen("Continue Assistindo") }
        // Removal is checked only on phone; on TV the test ends once the row shows.
        if (!isTv) {
            rule.onNodeWithText("✕").performClick()
            waitUntil { seen("Remover de Continue Assistindo?") }
            rule.onNodeWithText("REMOVER").performClick()
            waitUntil { !seen("Continue Assistindo") }
        }
    }
}
