package com.pelmetix.xcore.account

import com.pelmetix.xcore.football.waitLooping
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.pelmetix.xcore.data.local.DebugPreferences
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.account.AccountScreen
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val rule = createComposeRule()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @After fun tearDown() = stopKoin()

    private var loggedOut = false

    private fun showAccount(tv: Boolean) {
        runBlocking { GlobalContext.get().get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url) }
        rule.setContent {
            XCoreTheme { CompositionLocalProvider(LocalIsTv provides tv) { AccountScreen(onLogout = { loggedOut = true }) } }
        }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(Stubs.xtream.url)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun logoutThroughDialog(scroll: Boolean = false) {
        val button = rule.onNodeWithText("SAIR DA CONTA")
        (if (scroll) button.performScrollTo() else button).performClick()
        rule.onNodeWithText("Sair da conta?").assertExists()
        rule.onNodeWithText("SAIR").performClick()
        rule.waitLooping { loggedOut }
        assertNull(runBlocking { GlobalContext.get().get<TokenStore>().getCredentials() })
    }

    @Test fun phoneShowsUserAndServerAndLogsOut() {
        showAccount(tv = false)
        logoutThroughDialog(scroll = true)
    }

    @Test fun tvShowsUserAndServerAndLogsOut() {
        showAccount(tv = true)
        logoutThroughDialog()
    }

    @Test fun forceTvSwitchIsKept() {
        val preferences = GlobalContext.get().get<DebugPreferences>()
        runBlocking { preferences.setForceTvMode(false) }
        showAccount(tv = false)
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.waitLooping { runBlocking { preferences.isForceTvMode() } }
        runBlocking { preferences.setForceTvMode(false) }
    }
}
