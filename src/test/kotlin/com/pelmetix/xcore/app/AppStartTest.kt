package com.pelmetix.xcore.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.pelmetix.xcore.MainActivity
import com.pelmetix.xcore.data.local.DebugPreferences
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.stubs.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createEmptyComposeRule()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @After fun tearDown() = stopKoin()

    private fun waitFor(text: String) = rule.waitUntil(30_000) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun start(loggedIn: Boolean, tv: Boolean) = runBlocking {
        val tokenStore = GlobalContext.get().get<TokenStore>()
        if (loggedIn) tokenStore.saveCredentials("demo", "demo1234", Stubs.xtream.url) else tokenStore.clearCredentials()
        GlobalContext.get().get<DebugPreferences>().setForceTvMode(tv)
    }

    @Test fun firstStartShowsLogin() {
        start(loggedIn = false, tv = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Acesse sua conta")
            rule.onNodeWithText("ENTRAR").assertExists()
        }
    }

    @Test fun savedCredentialsStartOnMainScreenAndTabsOpen() {
        start(loggedIn = true, tv = false)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Jogos")
            rule.onNodeWithContentDescription("Pesquisar").assertExists()
            rule.onNodeWithText("Canais").performClick()
            waitFor("SporTV HD")
        }
    }

    @Test fun forcedTvModeStartsTheTvLayout() {
        start(loggedIn = true, tv = true)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Buscar")
            rule.onNodeWithContentDescription("Pesquisar").assertDoesNotExist()
        }
    }
}
