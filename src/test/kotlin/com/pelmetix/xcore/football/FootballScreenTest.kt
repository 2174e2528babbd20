/*
 * Drives FootballScreen inside a bare ComponentActivity against the stub servers, in phone and TV
 * layouts, and records each channel the screen asks to open. Each test logs in to the stub panel
 * first and stops Koin afterwards. The ViewModel is captured from inside the composition so tests
 * can send broadcast clicks straight to it. Toasts and navigation arrive through the main looper,
 * so waits idle it on every poll.
 */
package com.pelmetix.xcore.football

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pelmetix.xcore.data.model.FootballBroadcast
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.football.FootballEvent
import com.pelmetix.xcore.ui.football.FootballScreen
import com.pelmetix.xcore.ui.football.FootballViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FootballScreenTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Holds each id and name passed to onNavigateToChannel, in order.
     */
    private val opened = mutableListOf<Pair<Int, String>>()
    private lateinit var viewModel: FootballViewModel

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @Before fun login() = loginToPanel()

    @After fun end() = stopKoin()

    private fun showFootball(tv: Boolean) {
        rule.show(tv) {
            // Resolved inside the composition, so the test holds the same ViewModel instance the
            // screen uses.
            viewModel = koinViewModel()
            FootballScreen(onNavigateToChannel = { id, name -> opened += id to name })
        }
        // The highlights header showing means the matches have loaded.
        rule.waitForText("⚽ DESTAQUE BR")
    }

    private fun waitForToast(text: String) = rule.waitUntil(20_000) {
        // Idling the main looper on each poll lets posted toasts appear. Only the latest toast's
        // text is compared.
        ShadowLooper.idleMainLooper()
        ShadowToast.getTextOfLatestToast() == text
    }

    @Test fun phone_todaysMatchesGrouped_broadcastOpensItsChannel_streamingAppToasts() {
        showFootball(tv = false)
        rule.onNodeWithText("HOJE · ", substring = true).assertExists()
        rule.onNodeWithText("AO VIVO 45'").assertExists()
        rule.onNodeWithText("21:30").assertExists()

        rule.onNodeWithText("FLA").performClick()
        rule.onNodeWithText("ASSISTIR EM:").assertExists()
        // A streaming-app broadcaster opens no channel and shows a toast instead.
        rule.onNodeWithText("Globoplay").performClick()
        waitForToast("Disponível só no app Globoplay")

        rule.onNodeWithText("Premiere").performClick()
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); opened.isNotEmpty() }
        // The broadcast opens its single matching channel, passing that channel's id and full
        // name.
        assertEquals(listOf(102 to "Premiere FHD"), opened)
    }

    @Config(qualifiers = "w1280dp-h720dp")
    @Test fun tv_matchDialogBroadcastOpensItsChannel() {
        showFootball(tv = true)
        rule.onNodeWithText("HOJE · ", substring = true).assertExists()
        rule.onNodeWithText("ARS").performClick()
        rule.onNodeWithText("ASSISTIR EM:").assertExists()
        rule.onNodeWithText("ESPN").performClick()
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); opened.isNotEmpty() }
        assertEquals(listOf(103 to "ESPN HD"), opened)
    }

    @Test fun broadcastOnSeveralChannelsAsksWhich_onNoneToastsNotFound() {
        showFootball(tv = false)
        // A broadcast that matches several channels opens a chooser titled with the broadcast
        // name.
        rule.runOnIdle { viewModel.onEvent(FootballEvent.BroadcastClicked(FootballBroadcast("Globo", null, "tv"))) }
        rule.waitForText("Escolha o canal Globo")
        rule.onNodeWithText("GloboNews").performClick()
        rule.waitUntil(20_000) { ShadowLooper.idleMainLooper(); opened.isNotEmpty() }
        assertEquals(listOf(105 to "GloboNews"), opened)

        rule.runOnIdle { viewModel.onEvent(FootballEvent.BroadcastClicked(FootballBroadcast("Band", null, "tv"))) }
        // A broadcast that matches no channel shows a not-found toast naming it.
        waitForToast("Canal 'Band' não encontrado na sua lista")
    }
}
