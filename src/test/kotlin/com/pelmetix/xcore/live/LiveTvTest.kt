/*
 * Robolectric Compose tests of the live TV home rows, the favourites filter, the channel list
 * opened from a row and a channel's guide, all run against the shared stubs, with Koin stopped
 * after each test. loggedIn saves credentials and marks the series stage ready before any screen
 * is shown. show hosts content in a freshly built activity rather than one the rule owns, and
 * waitFor polls the merged tree. Guide expectations are picked from sportv by the current hour: at
 * 14h, 14 % 3 = 2 gives "SporTV News" as current and 15 % 3 = 0 gives "Seleção SporTV" as next.
 */
package com.pelmetix.xcore.live

import com.pelmetix.xcore.football.letTimePass
import com.pelmetix.xcore.football.waitLooping
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.pelmetix.xcore.data.local.DeviceTokenStore
import com.pelmetix.xcore.data.local.TelemetryDao
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.repository.TelemetryClient
import androidx.compose.ui.test.onRoot
import com.pelmetix.xcore.data.repository.CatalogLoadCoordinator
import com.pelmetix.xcore.data.repository.FavoritesRepository
import com.pelmetix.xcore.football.panelWith
import com.pelmetix.xcore.football.panelWithBigRow
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.channel.ChannelEpgScreen
import com.pelmetix.xcore.ui.home.ChannelListScreen
import com.pelmetix.xcore.ui.home.HomeScreen
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalTime

/**
 * Focus requests and key input need the experimental test API opt-in.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2000dp")
class LiveTvTest {
    /**
     * An empty rule owns no activity, so each test builds one through show, and the rule only
     * reads and drives the semantics tree.
     */
    @get:Rule val rule = createEmptyComposeRule()

    companion object {
        // The stubs start once for the class, before any test.
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    /**
     * Koin is stopped after every test, so its global context does not carry over into the next
     * test's application.
     */
    @After fun tearDown() = stopKoin()

    private val sportv = listOf("Seleção SporTV", "Futebol ao Vivo", "SporTV News")
    /**
     * A getter, so each use reads the clock again.
     */
    private val hour get() = LocalTime.now().hour

    /** Logged in as LoginRepository leaves it; the series stage done, so the guide calls go out. */
    private fun loggedIn(panel: String = Stubs.xtream.url) {
        // runBlocking makes the credentials complete before the coordinator is marked ready.
        runBlocking { GlobalContext.get().get<TokenStore>().saveCredentials("demo", "demo1234", panel) }
        GlobalContext.get().get<CatalogLoadCoordinator>().markSeriesReady()
    }

    /**
     * Robolectric builds, sets up and returns a new ComponentActivity, because the empty rule
     * provides none; the rule still finds this composition for its queries.
     */
    private fun show(isTv: Boolean, content: @Composable () -> Unit) =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { XCoreTheme { CompositionLocalProvider(LocalIsTv provides isTv, content = content) } }

    /**
     * Exact whole-text match for up to 15 s; unlike waitLooping, it does not advance the looper.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun homeThenList(isTv: Boolean) {
        var opened by mutableStateOf<Pair<String, String>?>(null)
        show(isTv) {
            val row = opened
            if (row == null) HomeScreen(onChannelListClick = { id, title -> opened = id to title })
            else ChannelListScreen(row.first, row.second, {}, { _, _ -> }, { _, _ -> })
        }
        // All three row headers and a channel from each row must be on screen before the click.
        listOf("ESPORTES", "NOTÍCIAS", "FILMES HD", "SporTV HD", "Globo SP HD", "Telecine Action HD").forEach(::waitFor)
        rule.onNodeWithText("Ver todos").performClick()
        // Extra 1 to 3 are the channels that panelWithBigRow adds.
        listOf("Premiere FHD", "Extra 1", "Extra 2", "Extra 3", "ESPN HD").forEach(::waitFor)
        // The click hands over the row's category id and title, here category_1 and Esportes.
        assertEquals("category_1" to "Esportes", opened)
        // A channel from another row is absent, so the list holds only the opened row.
        rule.onNodeWithText("Globo SP HD").assertDoesNotExist()
    }

    @Test fun phoneRowsShowNowNextAndFavouritesFilterShowsOnlyTheMarkedOne() {
        loggedIn()
        show(false) { HomeScreen() }
        listOf("ESPORTES", "NOTÍCIAS", "FILMES HD", "Premiere FHD", "GloboNews").forEach(::waitFor)
        // The current programme is prefixed with ▶ and the next one with "A seguir:".
        waitFor("▶ ${sportv[hour % 3]}")
        waitFor("A seguir: ${sportv[(hour + 1) % 3]}")
        // Telecine Action HD may appear more than once, so the first match gets the long-press
        // that opens the card menu.
        rule.onAllNodesWithText("Telecine Action HD")[0].performTouchInput { longClick() }
        rule.onNodeWithText("☆ Adicionar aos favoritos").performClick()
        rule.onNodeWithText("☆ Favoritos").performClick()
        // The favourite is saved in the background, so the filter may first show an empty list.
        rule.waitUntil(15_000) {
            // SporTV HD was never marked, so its absence shows the filter is applied.
            rule.onAllNodes(hasText("SporTV HD")).fetchSemanticsNodes().isEmpty() &&
                rule.onAllNodes(hasText("Telecine Action HD")).fetchSemanticsNodes().isNotEmpty()
        }
        // Exactly one card remains, so the favourite is listed once.
        rule.onAllNodesWithText("Telecine Action HD").assertCountEquals(1)
    }

    /**
     * A landscape TV-sized screen for the TV layout.
     */
    @Config(qualifiers = "w1280dp-h720dp")
    @Test fun tvMenuKeyOnACardMarksAFavourite() {
        loggedIn()
        val favorites = GlobalContext.get().get<FavoritesRepository>()
        // Makes sure stream 105 starts unmarked, because toggling an already marked stream would
        // unmark it.
        runBlocking { if (favorites.isLiveFavorite(105)) favorites.toggleLive(105) }
        show(true) { HomeScreen() }
        waitFor("GloboNews")
        // The first GloboNews node is the card. It takes focus before the Menu key so the key
        // event reaches it.
        val card = rule.onAllNodesWithText("GloboNews").onFirst()
        card.performSemanticsAction(SemanticsActions.RequestFocus)
        card.performKeyInput { pressKey(Key.Menu) }
        rule.onNodeWithText("☆ Adicionar aos favoritos").performClick()
        // The save is checked in the repository itself, with the looper advanced so its posted
        // work can run.
        rule.waitLooping(15_000) { runBlocking { favorites.isLiveFavorite(105) } }
    }

    @Test fun phoneVerTodosOpensTheRowsChannelList() {
        loggedIn(panelWithBigRow())
        homeThenList(isTv = false)
    }

    @Test fun tvVerTodosOpensTheRowsChannelListWithTheCurrentProgramme() {
        loggedIn(panelWithBigRow())
        homeThenList(isTv = true)
        // On TV the list also shows the channel's current programme with ▶.
        waitFor("▶ ${sportv[hour % 3]}")
    }

    /** On TV, moving down to the next rows scrolls the column as expected, with no unexpected-scroll event. */
    @Config(qualifiers = "w1280dp-h400dp")
    @Test fun tvMovingDownTheRowsReportsNoUnexpectedScroll() {
        // Runs on a short 400dp-high TV viewport, so moving down must scroll the column.
        loggedIn()
        // Without a device token the events stay queued, where the test reads them.
        runBlocking { GlobalContext.get().get<DeviceTokenStore>().clear() }
        // Queued telemetry rows are read straight from the DAO; the event rows whose payload names
        // tv_unexpected_scroll are counted.
        val dao = GlobalContext.get().get<TelemetryDao>()
        fun unexpected() = runBlocking {
            dao.peekOldest(TelemetryClient.KIND_EVENT, 5_000).count { "tv_unexpected_scroll" in it.payloadJson }
        }
        // Counted before the screen opens, so only events from this test's scrolling change the
        // number.
        val before = unexpected()
        show(true) { HomeScreen() }
        waitFor("SporTV HD")
        // Top of the first ESPORTES header in root coordinates; the value shrinks as the column
        // scrolls up.
        fun sportsTop() = rule.onAllNodesWithText("ESPORTES").fetchSemanticsNodes().first().boundsInRoot.top
        val start = sportsTop()
        // Focus is put on a SporTV HD card first, so the down presses move through the rows.
        rule.onAllNodesWithText("SporTV HD").onFirst().performSemanticsAction(SemanticsActions.RequestFocus)
        repeat(2) { rule.onRoot().performKeyInput { pressKey(Key.DirectionDown) } }
        // Waits until the column has actually scrolled before waiting for any late event.
        rule.waitLooping { sportsTop() < start }
        // Two seconds of real and looper time let a delayed telemetry report land before the
        // second count.
        letTimePass(2_000)
        assertEquals(before, unexpected())
    }

    @Test fun panelWithoutChannelsShowsTheEmptyText() {
        // live_streams is replaced by an empty list, so the panel has no channels.
        loggedIn(panelWith("live_streams" to { emptyList() }))
        show(false) { HomeScreen() }
        waitFor("Nenhum canal disponível")
    }

    @Test fun guideShowsTheDaysProgrammesWithTheCurrentOneAndPlays() {
        loggedIn()
        var played: Pair<Int, String>? = null
        // The play callback records the id and name it receives.
        show(false) { ChannelEpgScreen(101, "SporTV HD", {}, { id, name -> played = id to name }) }
        waitFor("AGORA")
        waitFor(sportv[hour % 3])
        waitFor(sportv[(hour + 1) % 3])
        // Playing passes the guide's channel id and name straight to the callback.
        rule.onNodeWithText("▶ ASSISTIR").performClick()
        assertEquals(101 to "SporTV HD", played)
    }
}
