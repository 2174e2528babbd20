/*
 * Shared Compose test helpers for the screen tests in other packages. They save a login through
 * the TokenStore held by Koin, host content under XCoreTheme with a chosen LocalIsTv, and poll the
 * semantics tree while stepping Robolectric's paused main looper so posted and delayed work can
 * land. panelWith writes an edited copy of the stub's xtream.json to a temp directory and starts a
 * new XtreamStub that reads it, then returns its URL for loginToPanel or for a test's own login.
 * Koin must already be running before any helper calls GlobalContext.get(), and scrollRowToSeeAll
 * needs a screen that is already shown.
 */
package com.pelmetix.xcore.football

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import com.pelmetix.xcore.stubs.StubServer
import com.pelmetix.xcore.stubs.XtreamStub
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.nio.file.Files
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Rule type for tests that host an empty ComponentActivity; show and waitForText extend it.
 */
typealias ScreenRule = AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, ComponentActivity>

/** Logs in the way LoginRepository saves it: the panel URL is the Xtream stub's (or the one given). */
fun loginToPanel(panel: String = Stubs.xtream.url.trimEnd('/')) = runBlocking {
    // TokenStore comes from the global Koin context, so the app's modules must be started first;
    // runBlocking makes the save finish before the caller goes on.
    GlobalContext.get().get<TokenStore>().saveCredentials("demo", "demo1234", panel)
}

/**
 * A compose test rule accepts setContent only once, so each test calls this a single time.
 * LocalIsTv is provided inside the theme, so the screens below pick their TV or phone layout.
 */
fun ScreenRule.show(tv: Boolean, content: @Composable () -> Unit) = setContent {
    XCoreTheme { CompositionLocalProvider(LocalIsTv provides tv, content = content) }
}

/** Waits for a text, letting the main looper's delayed work run meanwhile. */
fun ScreenRule.waitForText(text: String, substring: Boolean = false) = waitLooping(30_000, step = 250) {
    // Gives up after 30 s, checking once per 250 ms of looper time; substring lets a partial label
    // count as a match.
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}

/** Waits for [condition], letting the main looper's delayed work run meanwhile ([step] ms a try). */
fun ComposeTestRule.waitLooping(timeoutMs: Long = 20_000, step: Long = 100, condition: () -> Boolean) = waitUntil(timeoutMs) {
    // Under the paused looper, delayed posts run only when the looper is advanced, so each poll
    // first moves it forward by step ms. waitUntil keeps retrying until condition is true, or
    // throws once timeoutMs has passed.
    ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS)
    condition()
}

/** Lets [ms] pass, in real time and on the main looper, so background work and its posts land. */
fun letTimePass(ms: Long) = repeat((ms / 100).toInt()) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(100) }

/** Waits for a node whose text holds [text], letting the main looper run meanwhile. */
fun ComposeTestRule.waitForTextPart(text: String, timeoutMs: Long = 20_000) = waitLooping(timeoutMs) {
    // Matches merged semantics nodes whose text contains the given text, polling every 100 ms by
    // default.
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
}

/** A panel stand-in whose lists are the stub's, each named one changed by its edit. */
fun panelWith(vararg edits: Pair<String, (List<JsonElement>) -> List<JsonElement>>): String {
    // src[key]!! throws a NullPointerException when an edited key is not in the stub data.
    val src = Json.parseToJsonElement(StubServer.dataFile("xtream.json").readText()).jsonObject
    val dir = Files.createTempDirectory("xtream").toFile()
    // Unedited keys keep their stub values. In the map sum the later pair wins, so each edited
    // key's array is replaced by its edit's result.
    File(dir, "xtream.json").writeText(JsonObject(src + edits.map { (key, edit) -> key to JsonArray(edit(src[key]!!.jsonArray)) }).toString())
    // The property points the new XtreamStub at this directory. It is cleared in finally so that
    // later stubs read the default data again, even if starting fails.
    System.setProperty("xcore.stubs.data", dir.path)
    // The stub is started and its data read inside try, so both happen while the property still
    // names the edited directory.
    return try { XtreamStub().apply { start(); this.data }.url } finally { System.clearProperty("xcore.stubs.data") }
}

/** [n] more entries like the list's first (same category), as [name] 1..n, so its row has more than it previews. */
fun moreLike(list: List<JsonElement>, idKey: String, firstId: Int, name: String, n: Int) = list + (1..n).map { k ->
    JsonObject(list[0].jsonObject + mapOf(idKey to JsonPrimitive(firstId + k), "name" to JsonPrimitive("$name $k")))
}

/** Three more channels in "Esportes", so its row has more than it previews. */
fun panelWithBigRow() = panelWith("live_streams" to { moreLike(it, "stream_id", 110, "Extra", 3) })

/** On TV "Ver todos" closes its row: scrolls the rows on screen, in order, to the first that has one. */
fun SemanticsNodeInteractionsProvider.scrollRowToSeeAll() {
    // Keeps only the innermost scrollable nodes, the rows, and leaves out the outer column, which
    // itself holds scrollable descendants.
    val rows = onAllNodes(hasScrollToNodeAction() and !hasAnyDescendant(hasScrollToNodeAction()))
    val count = rows.fetchSemanticsNodes().size
    (0 until count).first { runCatching { rows[it].performScrollToNode(hasText("Ver todos", substring = true)) }.isSuccess }
}
