/*
 * Drives SearchScreen under Robolectric against the Stubs panel. Each test stores credentials,
 * marks channels ready, types into the screen's single text field and waits for section headers or
 * messages. Tap callbacks write what was opened into opened, which the tests check. Stubs start
 * once per class, and Koin is stopped after every test.
 */
package com.pelmetix.xcore.search

import com.pelmetix.xcore.football.letTimePass
import com.pelmetix.xcore.football.waitForTextPart
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.repository.CatalogLoadCoordinator
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.football.panelWith
import kotlinx.serialization.json.JsonPrimitive
import com.pelmetix.xcore.ui.search.SearchScreen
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
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule val rule = createComposeRule()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @After fun tearDown() = stopKoin()

    /**
     * Holds the last tap as kind, id and name joined by spaces; checks look only at its start and
     * end, so the id's value never matters.
     */
    private var opened = ""

    /**
     * Defaults to the Xtream stub's URL; a URL from panelWith instead lets a test make chosen
     * panel requests misbehave.
     */
    private fun showSearch(panel: String = Stubs.xtream.url) {
        val koin = GlobalContext.get()
        runBlocking { koin.get<TokenStore>().saveCredentials("demo", "demo1234", panel) }
        // Called before the screen is composed, so the coordinator already reports channels as
        // ready when the first search runs.
        koin.get<CatalogLoadCoordinator>().markChannelsReady()
        rule.setContent {
            XCoreTheme {
                SearchScreen(
                    onBack = {},
                    onMovieTap = { id, name -> opened = "movie $id $name" },
                    onSeriesTap = { id, name -> opened = "series $id $name" },
                    onChannelPlay = { id, name -> opened = "channel $id $name" }
                )
            }
        }
    }

    /**
     * Clearing first makes each query replace the previous one instead of being appended to it;
     * search("") just leaves the field empty.
     */
    private fun search(query: String) {
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(query)
    }

    private fun waitFor(text: String) = rule.waitForTextPart(text, 30_000)

    @Test fun partsOfNamesShowEachInItsSectionAndOpenIt() {
        showSearch()
        search("globo")
        waitFor("CANAIS")
        rule.onNodeWithText("GloboNews").performClick()
        assertEquals(true, opened.startsWith("channel ") && opened.endsWith("GloboNews"))
        search("matr")
        waitFor("FILMES")
        rule.onNodeWithText("Matrix (1999)").assertExists()
        search("breaking")
        waitFor("SÉRIES")
        rule.onNodeWithText("Breaking Bad").performClick()
        assertEquals(true, opened.startsWith("series ") && opened.endsWith("Breaking Bad"))
    }

    @Test fun panelThatFailsShowsNoResults() {
        // Every channel list request fails, and nothing is cached yet: the search ends, the app stays.
        showSearch(panelWith("live_streams" to { listOf(JsonPrimitive(0)) }))
        search("globo")
        // The compose clock moves a second ahead and letTimePass then gives three more seconds, so
        // timed waits in the screen have run out before the empty-result message is awaited.
        rule.mainClock.advanceTimeBy(1_000)
        letTimePass(3_000)
        waitFor("Nenhum resultado para \"globo\"")
    }

    @Test fun singleLetterShowsNoResultsAndSubmittedQueryJoinsHistory() {
        showSearch()
        search("g")
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitForIdle()
        // A single letter gives no results at all: no node contains CANAIS, and the popular list
        // is still shown.
        assertEquals(0, rule.onAllNodes(hasText("CANAIS", substring = true)).fetchSemanticsNodes().size)
        rule.onNodeWithText("🔥 POPULARES").assertExists()
        search("globo")
        // Submitting with the IME action is what puts globo into history; emptying the field
        // afterwards brings back the RECENTES list that shows it.
        rule.onNode(hasSetTextAction()).performImeAction()
        search("")
        waitFor("RECENTES")
        rule.onNodeWithText("globo").assertExists()
        // onNodeWithText needs exactly one ✕ on screen, so globo must be the only history entry
        // here; the wait passes once the RECENTES header is gone.
        rule.onNodeWithText("✕").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("RECENTES")).fetchSemanticsNodes().isEmpty() }
    }
}
