package com.pelmetix.xcore.football

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

typealias ScreenRule = AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, ComponentActivity>

/** Logs in the way LoginRepository saves it: the panel URL is the Xtream stub's (or the one given). */
fun loginToPanel(panel: String = Stubs.xtream.url.trimEnd('/')) = runBlocking {
    GlobalContext.get().get<TokenStore>().saveCredentials("demo", "demo1234", panel)
}

fun ScreenRule.show(tv: Boolean, content: @Composable () -> Unit) = setContent {
    XCoreTheme { CompositionLocalProvider(LocalIsTv provides tv, content = content) }
}

/** Waits for a text, letting the main looper's delayed work run meanwhile. */
fun ScreenRule.waitForText(text: String, substring: Boolean = false) = waitUntil(30_000) {
    ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}
