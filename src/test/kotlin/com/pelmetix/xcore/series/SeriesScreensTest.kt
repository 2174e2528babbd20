/*
 * Renders the series tab, a category list and the series detail screen against the Stubs Xtream
 * panel, in both phone and TV layouts. The checks cover category rows, season switching, handing
 * an episode to the player, continue-watching and the missing-credentials error. Most tests log in
 * first: credentials go into TokenStore and MoviesRepository is refreshed before any content is
 * set. The TV flag reaches the screens through LocalIsTv, and each scenario helper runs once per
 * flag.
 */
package com.pelmetix.xcore.series

import com.pelmetix.xcore.football.waitForTextPart
import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.player.EpisodePlayerBridge
import com.pelmetix.xcore.ui.series.SeriesCategoryListScreen
import com.pelmetix.xcore.ui.series.SeriesDetailScreen
import com.pelmetix.xcore.ui.series.SeriesScreen
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Every test here uses the same large w1280dp-h1600dp screen, so the phone and TV variants differ
 * only in LocalIsTv, not in size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1600dp")
class SeriesScreensTest {
    /**
     * Not a rule on its own: the chain below wraps it, so the host activity is registered before
     * this rule launches it.
     */
    private val rule = createAndroidComposeRule<ComponentActivity>()

    /** The app's manifest does not declare the test host activity; Robolectric is told of it first. */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }).around(rule)

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @After fun tearDown() = stopKoin()

    /**
     * The trailing slash is trimmed so that URLs built from it have a single slash, e.g.
     * "$panel/series/demo/demo1234/3012.mp4" in the playback test.
     */
    private val panel get() = Stubs.xtream.url.trimEnd('/')

    /**
     * runBlocking waits for both calls, so the repository refresh has finished before any screen
     * is composed.
     */
    private fun login() = runBlocking {
        GlobalContext.get().get<TokenStore>().saveCredentials("demo", "demo1234", panel)
        GlobalContext.get().get<MoviesRepository>().refreshIfNeeded()
    }

    private fun show(tv: Boolean, content: @Composable () -> Unit) = rule.setContent {
        XCoreTheme { CompositionLocalProvider(LocalIsTv provides tv, content = content) }
    }

    private fun waitFor(text: String) = rule.waitForTextPart(text)

    /**
     * Unlike waitFor, this checks once and never waits, so it is used only after another text was
     * awaited, to prove that a text is absent.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun tabShowsCategoryRows(tv: Boolean) {
        login()
        show(tv) { SeriesScreen() }
        waitFor("Breaking Bad")
        // The titles are awaited one after another, and the test fails at the first one that never
        // appears.
        for (text in listOf("Top 10 Netflix Séries", "Drama", "Stranger Things", "Série Local")) waitFor(text)
    }

    @Test fun phoneTabShowsCategoryRows() = tabShowsCategoryRows(tv = false)

    @Test fun tvTabShowsCategoryRows() = tabShowsCategoryRows(tv = true)

    private fun categoryListShowsAllItsSeries(tv: Boolean) {
        login()
        show(tv) { SeriesCategoryListScreen(categoryId = "20", categoryName = "Top 10 Netflix Séries") }
        waitFor("Stranger Things")
        waitFor("Série Local")
        // Breaking Bad exists in the catalog, as the tab test shows, but not in category 20, so
        // this list must leave it out.
        assertEquals(false, shown("Breaking Bad"))
    }

    @Test fun phoneCategoryListShowsAllItsSeries() = categoryListShowsAllItsSeries(tv = false)

    @Test fun tvCategoryListShowsAllItsSeries() = categoryListShowsAllItsSeries(tv = true)

    private fun detailShowsSeasonsAndSwitches(tv: Boolean) {
        login()
        show(tv) { SeriesDetailScreen(seriesId = 301, seriesName = "Breaking Bad") }
        // The lowest season opens first: Piloto shows while season 2's Sete Trinta e Sete does
        // not.
        waitFor("Piloto")
        assertEquals(false, shown("Sete Trinta e Sete"))
        // On phone the seasons sit behind a "Temporada 1 ▾" dropdown that has to be opened first;
        // on TV, "Temporada 2" is tapped directly.
        if (!tv) rule.onNodeWithText("Temporada 1 ▾").performClick()
        rule.onNodeWithText("Temporada 2").performClick()
        waitFor("Sete Trinta e Sete")
        assertEquals(false, shown("Piloto"))
    }

    @Test fun phoneDetailShowsLowestSeasonThenTheChosenOne() = detailShowsSeasonsAndSwitches(tv = false)

    @Test fun tvDetailShowsLowestSeasonThenTheChosenOne() = detailShowsSeasonsAndSwitches(tv = true)

    @Test fun playingAnEpisodeBuildsItsUrlAndHandsTheEpisodesToThePlayer() {
        login()
        var played: List<Any?> = emptyList()
        show(tv = false) {
            // The callback receives ten values and keeps seven of them in order, dropping the
            // fifth, eighth and ninth.
            SeriesDetailScreen(
                seriesId = 301,
                seriesName = "Breaking Bad",
                onPlayEpisode = { id, title, url, seriesId, _, ep, season, _, _, pos -> played = listOf(id, title, url, seriesId, ep, season, pos) },
            )
        }
        waitFor("O Gato Está no Saco")
        rule.onNodeWithText("O Gato Está no Saco", substring = true).performClick()
        rule.waitUntil(10_000) { played.isNotEmpty() }
        // The expected list is id 3012, its title, the URL built as
        // panel/series/user/password/id.mp4, series 301, episode 2, season 1, and a start position
        // of 0.
        assertEquals(listOf(3012, "O Gato Está no Saco", "$panel/series/demo/demo1234/3012.mp4", 301, 2, 1, 0L), played)
        // The !! fails the test if the tap stored no context. The playlist holds all four episodes
        // of both seasons in order, not only those of the season shown.
        val context = EpisodePlayerBridge.consumeContext()!!
        assertEquals("Breaking Bad", context.seriesName)
        assertEquals(listOf(3011, 3012, 3021, 3022), context.playlist.map { it.episodeId })
    }

    private fun continueWatchingPerSeries(tv: Boolean) {
        login()
        runBlocking {
            val progress = GlobalContext.get().get<WatchProgressRepository>()
            // The two saves differ only in episode, title and the trailing numbers (1, 1 against
            // 2, 2); both are 60 000 of 2 700 000 ms watched for series 301.
            progress.saveEpisodeProgress(3011, "Piloto", "", "mp4", 60_000, 2_700_000, 301, "Breaking Bad", 1, 1)
            progress.saveEpisodeProgress(3022, "Grilled", "", "mp4", 60_000, 2_700_000, 301, "Breaking Bad", 2, 2)
        }
        show(tv) { SeriesScreen() }
        waitFor("Continue Assistindo")
        // Series 301 gets one card at its latest saved episode, so the older EP.1 T.1 entry must
        // not show.
        waitFor("CONTINUAR EP.2 T.2")
        assertEquals(false, shown("CONTINUAR EP.1 T.1"))
    }

    @Test fun phoneContinueWatchingShowsEachSeriesAtItsLatestEpisode() = continueWatchingPerSeries(tv = false)

    @Test fun tvContinueWatchingShowsEachSeriesAtItsLatestEpisode() = continueWatchingPerSeries(tv = true)

    @Test fun detailWithoutSavedCredentialsAsksToLogInAgain() {
        // With no saved credentials and no login, the detail screen has to show the
        // expired-session message with a retry button.
        runBlocking { GlobalContext.get().get<TokenStore>().clearCredentials() }
        show(tv = false) { SeriesDetailScreen(seriesId = 301, seriesName = "Breaking Bad") }
        waitFor("Sessão expirada. Faça login novamente.")
        rule.onNodeWithText("TENTAR NOVAMENTE").assertExists()
    }
}
