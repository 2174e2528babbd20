/*
 * Robolectric tests of the live player. They cover guide lines, switching channels with buttons
 * and with TV channel keys, a quick switch while the panel answers slowly, and the message shown
 * without a session. openFirstSportsChannel logs in, refreshes movies and series as app start
 * does, and sets category "1" streams as the visible list before composing PlayerScreen for stream
 * 101. Next and previous then step through that list and wrap at its ends. waitForChannel checks
 * that the stored last-watched id agrees with the stream URL the PlayerViewModel built. Koin is
 * stopped after each test.
 */
package com.pelmetix.xcore.player

import com.pelmetix.xcore.football.letTimePass
import com.pelmetix.xcore.football.waitForTextPart
import com.pelmetix.xcore.football.waitLooping
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import com.pelmetix.xcore.data.local.LastWatchedChannelStore
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.repository.CurrentPlaylistRepository
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.player.PlayerScreen
import com.pelmetix.xcore.ui.player.PlayerViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import java.time.LocalTime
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

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LivePlayerTest {
    /**
     * This rule launches the ComponentActivity, so the PlayerViewModel can be fetched from it.
     */
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @After fun tearDown() = stopKoin()

    /**
     * A getter, so each use reads the Koin context of the current test.
     */
    private val koin get() = GlobalContext.get()

    /**
     * Substring match with a 20 s timeout, advancing the looper as it polls.
     */
    private fun waitFor(text: String) = rule.waitForTextPart(text)

    /** Logged in, catalogue loaded as the app does at start, the "Esportes" row as the visible list. */
    private fun openFirstSportsChannel(isTv: Boolean, panelDelayMs: Long = 0) {
        runBlocking {
            koin.get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url)
            koin.get<MoviesRepository>().refreshIfNeeded()
            koin.get<SeriesRepository>().refreshIfNeeded()
            // Channel keys and buttons step through whatever this list holds, here the three
            // streams of category "1".
            koin.get<CurrentPlaylistRepository>().visibleChannels = koin.get<LiveTvRepository>().getStreams("1")
        }
        // Set after the catalogue refresh, so only the player's own requests are slowed.
        Stubs.xtream.delayMs = panelDelayMs
        rule.setContent {
            XCoreTheme { CompositionLocalProvider(LocalIsTv provides isTv) { PlayerScreen(101, "SporTV HD") } }
        }
    }

    /**
     * Null while nothing has been saved.
     */
    private fun lastWatchedId() = runBlocking { koin.get<LastWatchedChannelStore>().read()?.streamId }

    /** The channel the player asks the panel for and keeps as the last watched. */
    private fun waitForChannel(id: Int) = rule.waitLooping {
        // Both conditions must hold: the URL is the panel's live path with the saved credentials
        // and the id, ending in the id followed by .m3u8.
        lastWatchedId() == id &&
            rule.activity.getViewModel<PlayerViewModel>().state.value.streamUrl == "${Stubs.xtream.url}live/demo/demo1234/$id.m3u8"
    }

    @Test fun phoneShowsChannelAndGuideSavesLastWatchedAndSwitchesChannel() {
        openFirstSportsChannel(isTv = false)
        val titles = listOf("Seleção SporTV", "Futebol ao Vivo", "SporTV News")
        val hour = LocalTime.now().hour
        waitFor("SporTV HD")
        // Titles rotate by hour: at 14h, index 2 is current and index 0 is next.
        waitFor(titles[hour % 3])
        waitFor(titles[(hour + 1) % 3])
        waitForChannel(101)

        // Próximo canal moves from 101 to 102, the next stream in the visible list.
        rule.onNodeWithContentDescription("Próximo canal").performClick()
        waitFor("Premiere FHD")
        waitForChannel(102)

        rule.onNodeWithContentDescription("Canal anterior").performClick()
        waitFor("SporTV HD")
        waitForChannel(101)
        // Going back from the first channel wraps to the last one, ESPN HD.
        rule.onNodeWithContentDescription("Canal anterior").performClick()
        waitFor("ESPN HD")
    }

    @Test fun aQuickSwitchKeepsTheNewChannelsGuide() {
        // The first channel's guide is still on its way when the user switches.
        try {
            // A 1.5 s panel delay keeps the first channel's guide in flight. The delay is reset in
            // finally even if the wait fails, so later requests answer promptly.
            openFirstSportsChannel(isTv = false, panelDelayMs = 1_500)
            waitForChannel(101)
        } finally { Stubs.xtream.delayMs = 0 }
        rule.onNodeWithContentDescription("Próximo canal").performClick()
        // Premiere's titles rotate by hour the same way SporTV's do.
        val premiere = listOf("Premiere Futebol", "Pré-Jogo", "Pós-Jogo")[LocalTime.now().hour % 3]
        waitFor(premiere)
        waitForChannel(102)
        // Longer than the 1.5 s delay, so any late answer for 101 has arrived by now.
        letTimePass(2_500)
        // The guide must still be Premiere's, not replaced by the earlier channel's reply.
        assertEquals(premiere, rule.activity.getViewModel<PlayerViewModel>().state.value.channelEpg?.current?.title)
    }

    @Test fun tvChannelKeysStepThroughVisibleList() {
        openFirstSportsChannel(isTv = true)
        waitFor("SporTV HD")
        // ChannelDown moves forward through the list, from position 1 / 3 to 2 / 3.
        rule.onRoot().performKeyInput { pressKey(Key.ChannelDown) }
        waitFor("Premiere FHD")
        waitFor("2 / 3")
        rule.onRoot().performKeyInput { pressKey(Key.ChannelUp) }
        // Two ChannelUp presses from position 2 pass position 1 and wrap to 3.
        rule.onRoot().performKeyInput { pressKey(Key.ChannelUp) }
        waitFor("ESPN HD")
        waitFor("3 / 3")
    }

    @Test fun withoutSavedCredentialsTheSessionExpiredMessageShows() {
        // With the credentials cleared, the screen must show the expired-session text.
        runBlocking { koin.get<TokenStore>().clearCredentials() }
        rule.setContent {
            XCoreTheme { CompositionLocalProvider(LocalIsTv provides false) { PlayerScreen(101, "SporTV HD") } }
        }
        waitFor("Sessão expirada. Faça login novamente.")
    }
}
