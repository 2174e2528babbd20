/*
 * Checks StartScreen on phone and on TV. After logging in to the Stubs panel, each test waits for
 * the hero movie and today's matches. Taps on a match are counted in matchesClicks. One test
 * starts with both servers unreachable and expects TENTAR NOVAMENTE to bring the content back once
 * the stubs listen on those ports.
 */
package com.pelmetix.xcore.start

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pelmetix.xcore.football.loginToPanel
import com.pelmetix.xcore.football.show
import com.pelmetix.xcore.football.waitForText
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.start.StartScreen
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class StartScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    private var matchesClicks = 0

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    /**
     * Stubs.start runs after every test as well as once before the class, so each following test
     * begins with the stubs started again.
     */
    @After fun end() {
        stopKoin()
        Stubs.start()
    }

    private fun showStart(tv: Boolean) = rule.show(tv) { StartScreen(onMatchesClick = { matchesClicks++ }) }

    @Test fun phone_heroMoviesAndTodaysHighlights_matchOpensFootballTab() {
        loginToPanel()
        showStart(tv = false)
        rule.waitForText("Matrix (1999)")
        rule.waitForText("⚽ JOGOS DE HOJE")
        rule.onNodeWithText("FLA").assertExists()
        rule.onNodeWithText("ARS").performClick()
        assertEquals(1, matchesClicks)
    }

    @Config(qualifiers = "w1280dp-h720dp")
    @Test fun tv_heroBannerAndTodaysHighlights() {
        loginToPanel()
        showStart(tv = true)
        rule.waitForText("Matrix (1999)")
        rule.waitForText("⚽ JOGOS DE HOJE")
        rule.onNodeWithText("AO VIVO 45'").assertExists()
        rule.onNodeWithText("ARS").assertExists()
    }

    @Test fun phone_retryAfterServersFailBringsThemBack() {
        // Opening and closing a ServerSocket on port 0 reserves nothing but yields a free port
        // with no listener, so the first requests fail and the retry prompt appears.
        val panelPort = ServerSocket(0).use { it.localPort }
        val footballPort = ServerSocket(0).use { it.localPort }
        System.setProperty("xcore.football.url", "http://127.0.0.1:$footballPort/")
        loginToPanel("http://127.0.0.1:$panelPort")
        showStart(tv = false)
        rule.waitForText("TENTAR NOVAMENTE")

        // The stubs are then started on those same loopback ports, so the unchanged URLs answer
        // once TENTAR NOVAMENTE is tapped.
        val servers = listOf(panelPort to Stubs.xtream, footballPort to Stubs.football).map { (port, stub) ->
            MockWebServer().apply { dispatcher = stub; start(InetAddress.getLoopbackAddress(), port) }
        }
        try {
            rule.onNodeWithText("TENTAR NOVAMENTE").performClick()
            rule.waitForText("Matrix (1999)")
            rule.waitForText("FLA")
        } finally {
            // The shutdown happens in finally, so the servers stop and free their ports even if a
            // wait above fails.
            servers.forEach { it.shutdown() }
        }
    }
}
