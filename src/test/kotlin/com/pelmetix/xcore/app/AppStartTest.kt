/*
 * Drives the whole app through MainActivity under Robolectric against stub servers and checks what
 * the user sees from the first screen onwards. Each test first writes credentials and the TV flag
 * into the Koin-held stores through start, before the activity launches, so startup sees them.
 * stopKoin after each test keeps one test's singletons out of the next. Lookups match text or
 * content descriptions and poll for up to thirty seconds, so checks wait for asynchronous loads
 * instead of racing them. The stub servers start once per class and keep their state, so a test
 * that flips a stub flag resets it in finally.
 */
package com.pelmetix.xcore.app

import com.pelmetix.xcore.football.waitLooping
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import com.pelmetix.xcore.MainActivity
import com.pelmetix.xcore.data.local.AppVersionStore
import com.pelmetix.xcore.data.local.BrandingStore
import com.pelmetix.xcore.data.local.DebugPreferences
import com.pelmetix.xcore.data.local.M3uCache
import com.pelmetix.xcore.data.local.PlaylistCache
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.model.Branding
import com.pelmetix.xcore.data.repository.BrandingRepository
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import com.pelmetix.xcore.football.moreLike
import com.pelmetix.xcore.football.panelWith
import com.pelmetix.xcore.football.scrollRowToSeeAll
import com.pelmetix.xcore.stubs.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * An empty rule owns no activity: each test launches MainActivity through ActivityScenario,
     * and the rule finds whatever that activity composes.
     */
    @get:Rule val rule = createEmptyComposeRule()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    /**
     * Koin is global, so stopping it here keeps one test's singletons out of the next launch.
     */
    @After fun tearDown() = stopKoin()

    /**
     * A getter, so every use reads the Koin instance that is current for the running test.
     */
    private val koin get() = GlobalContext.get()

    /**
     * Matches a substring of a node's text or its exact content description, so icon-only nodes
     * can be found too.
     */
    private fun node(text: String) = hasText(text, substring = true) or hasContentDescription(text)

    /**
     * Looks in the unmerged tree, so text inside merged cards still counts. It returns false
     * instead of failing, which lets it sit inside waitUntil conditions.
     */
    private fun seen(text: String) = rule.onAllNodes(node(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    private fun waitUntil(condition: () -> Boolean) = rule.waitLooping(30_000, condition = condition)

    private fun waitFor(text: String) = waitUntil { seen(text) }

    /**
     * Clicks only the first match, so a label that shows in several places does not fail the
     * lookup. Text is matched exactly by default, so longer labels that contain it are not hit.
     */
    private fun tap(text: String, substring: Boolean = false) =
        rule.onAllNodes(hasText(text, substring = substring) or hasContentDescription(text)).onFirst().performClick()

    /**
     * Must run before ActivityScenario.launch: it stores or clears the demo credentials for the
     * given panel and forces TV mode on or off.
     */
    private fun start(loggedIn: Boolean, tv: Boolean, panel: String = Stubs.xtream.url) = runBlocking {
        val tokenStore = koin.get<TokenStore>()
        if (loggedIn) tokenStore.saveCredentials("demo", "demo1234", panel) else tokenStore.clearCredentials()
        koin.get<DebugPreferences>().setForceTvMode(tv)
    }

    @Test fun firstStartShowsLoginWithLogoAndTheCachedCodesBranding() {
        start(loggedIn = false, tv = false)
        // Caches default branding for the code. The wait below passes only once the repository
        // holds the colour the stub backend serves, so the start must refresh branding for the
        // cached code.
        runBlocking { koin.get<BrandingStore>().saveBranding(Branding(), "12345678") }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Acesse sua conta")
            rule.onNodeWithText("ENTRAR").assertExists()
            rule.onNodeWithContentDescription("XCore").assertExists()
            waitUntil { koin.get<BrandingRepository>().branding.value.primaryColorHex == "#2E7D32" }
        }
    }

    @Test fun aStoredOtherVersionClearsThePlaylistCaches() {
        start(loggedIn = false, tv = false)
        val playlistCache = koin.get<PlaylistCache>()
        val m3uCache = koin.get<M3uCache>()
        runBlocking {
            // Fills both caches and stores version 14. The launch must empty them and record 15 as
            // the last version.
            playlistCache.writeLive(emptyList(), emptyList())
            m3uCache.write(mapOf("SporTV HD" to "http://x/1.ts"))
            koin.get<AppVersionStore>().setLastVersionCode(14)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Acesse sua conta")
            runBlocking {
                assertNull(playlistCache.readLive())
                assertNull(m3uCache.read())
                assertEquals(15, koin.get<AppVersionStore>().getLastVersionCode())
            }
        }
    }

    @Test fun aForcedUpdateReplacesTheStartAndBackDoesNotLeaveIt() {
        start(loggedIn = false, tv = false)
        Stubs.backend.forceUpdate = true
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                waitFor("Atualização obrigatória")
                assertFalse(seen("Acesse sua conta"))
                // Back goes through the activity's dispatcher. Afterwards the update screen must
                // still show and the activity must not be finishing.
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                waitFor("Atualização obrigatória")
                scenario.onActivity { assertFalse(it.isFinishing) }
            }
        } finally {
            // The stub backend is shared by the whole class, so the flag is reset even when an
            // assertion fails.
            Stubs.backend.forceUpdate = false
        }
    }

    /** Opens every route from where the user finds it, coming back each time. */
    private fun walkThroughTheApp(tv: Boolean) {
        val panel = panelWith(
            "live_streams" to { moreLike(it, "stream_id", 110, "Extra", 3) },
            "vod_streams" to { moreLike(it, "stream_id", 210, "Filme Extra", 9) },
            "series" to { moreLike(it, "series_id", 310, "Série Extra", 8) },
        )
        start(loggedIn = true, tv = tv, panel = panel)
        // With watch progress cleared, "Recentes" starts empty, so the channel opened below must
        // be the one that leads it.
        runBlocking { koin.get<WatchProgressRepository>().clearAll() }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            fun seeAll() {
                if (tv) rule.scrollRowToSeeAll()
                tap("Ver todos", substring = true)
            }
            waitFor("⚽ JOGOS DE HOJE")
            // Phones show a "Pesquisar" entry on the main screen and TV does not, so this tells
            // which layout came up.
            assertEquals(tv, !seen("Pesquisar"))
            tap("Jogos"); waitFor("FLA")

            tap("Canais"); waitFor("Globo SP HD")
            tap("Atualizar"); waitFor("Tudo atualizado!")
            // Waits for the refresh notice to go away and the channel list to return before the
            // next tap.
            waitUntil { !seen("Tudo atualizado!") && seen("Globo SP HD") }
            seeAll(); waitFor("Extra 3")
            // The full list has replaced the rows once the first row's channel is no longer shown.
            waitUntil { !seen("Globo SP HD") }
            back(); waitFor("Globo SP HD")
            tap("SporTV HD"); waitFor("Próximo canal")
            back(); waitFor("Globo SP HD")
            // The channel just watched leads "Recentes", the first row.
            waitUntil {
                // The first scrollable node with no scrollable node inside it is taken as the
                // first row. runCatching turns a failed assert into false, so the wait retries.
                runCatching { rule.onAllNodes(hasScrollToNodeAction() and !hasAnyDescendant(hasScrollToNodeAction())).onFirst()
                    .onChildren().onFirst().assert(hasText("SporTV HD")) }.isSuccess
            }
            val card = rule.onAllNodes(hasText("Globo SP HD")).onFirst()
            // TV opens the card's menu by giving it focus and pressing the Menu key, the phone by
            // a long press. The menu item has a different label on each.
            if (tv) {
                card.performSemanticsAction(SemanticsActions.RequestFocus)
                card.performKeyInput { pressKey(Key.Menu) }
                tap("Programação")
            } else {
                card.performTouchInput { longClick() }
                tap("Ver programação", substring = true)
            }
            waitFor("AGORA")
            back(); waitFor("Globo SP HD")

            tap("Filmes"); waitFor("A Origem (2010)")
            // On the full movie list the tab labels are gone while the first title still shows.
            seeAll(); waitUntil { !seen("Jogos") && seen("A Origem (2010)") }
            tap("Matrix (1999)"); waitFor("Um hacker descobre que o mundo é uma simulação.")
            tap("▶ ASSISTIR"); waitFor("← Voltar")
            back(); waitFor("Um hacker descobre que o mundo é uma simulação.")
            // Two backs leave the detail screen and then the full list, returning to the main
            // screen with its tabs.
            back(); back(); waitFor("Jogos")

            tap("Séries"); waitFor("Breaking Bad")
            // The full series list is reached once the last extra series shows and the rows' other
            // title is gone.
            tap("Ver todos", substring = true); waitUntil { seen("Série Extra 8") && !seen("Stranger Things") }
            back(); waitFor("Stranger Things")
            tap("Breaking Bad"); waitFor("Piloto")
            back(); waitFor("Stranger Things")

            tap(if (tv) "Buscar" else "Pesquisar"); waitFor("POPULARES")
            back(); waitFor("Stranger Things")
            // On TV the side nav names the account item once it has the focus.
            if (tv) rule.onAllNodes(hasContentDescription("Séries")).onFirst().performSemanticsAction(SemanticsActions.RequestFocus)
            waitFor("Conta")
            // The account screen shows the panel address without its trailing slash, and the
            // username.
            tap("Conta"); waitFor(panel.trimEnd('/'))
            assertTrue(seen("demo"))
        }
    }

    /**
     * A 411dp-wide phone screen. The TV run below uses a 1280×720dp screen together with the
     * forced TV flag.
     */
    @Config(qualifiers = "w411dp-h1400dp")
    @Test fun phoneStartShowsTheMainScreenAndEveryRouteOpens() = walkThroughTheApp(tv = false)

    @Config(qualifiers = "w1280dp-h720dp")
    @Test fun forcedTvStartShowsTheTvLayoutAndEveryRouteOpens() = walkThroughTheApp(tv = true)
}
