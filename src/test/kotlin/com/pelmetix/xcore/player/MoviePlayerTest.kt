/*
 * Robolectric tests of the movie and episode player. They cover the resume position, saving and
 * clearing progress, the next-episode countdown and its cancel, and the single seek the ExoPlayer
 * listener makes when playback is ready. open composes MoviePlayerScreen behind a flag that onBack
 * clears, then returns the activity-scoped MoviePlayerViewModel from Koin. Tests then call the
 * ViewModel's player callbacks by hand. Episode tests first give EpisodePlayerBridge the series
 * context and episode list, and advance steps the main looper one second at a time so the
 * countdown runs.
 */
package com.pelmetix.xcore.player

import com.pelmetix.xcore.football.waitLooping
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.player.EpisodePlayerBridge
import com.pelmetix.xcore.ui.player.MovieExoPlayerListener
import com.pelmetix.xcore.ui.player.MoviePlayerScreen
import com.pelmetix.xcore.ui.player.MoviePlayerViewModel
import com.pelmetix.xcore.ui.theme.LocalIsTv
import com.pelmetix.xcore.ui.theme.XCoreTheme
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoviePlayerTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @After fun tearDown() = stopKoin()

    private val koin get() = GlobalContext.get()
    /**
     * The trailing slash is removed so expected URLs can be joined with a leading slash.
     */
    private val panel get() = Stubs.xtream.url.trimEnd('/')

    private fun waitFor(text: String) =
        waitUntil { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Default 20 s timeout, advancing the looper 100 ms per try.
     */
    private fun waitUntil(condition: () -> Boolean) = rule.waitLooping(condition = condition)

    /** Logged in, the player opened as the nav host opens it; the ViewModel the screen got from Koin. */
    private fun open(isTv: Boolean, id: Int, name: String, positionMs: Long, url: String? = null): MoviePlayerViewModel {
        runBlocking { koin.get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url) }
        // Cleared by onBack, which takes the screen out of composition.
        val shown = mutableStateOf(true)
        rule.setContent {
            XCoreTheme {
                CompositionLocalProvider(LocalIsTv provides isTv) {
                    if (shown.value) MoviePlayerScreen(id, name, positionMs, url, onBack = { shown.value = false })
                }
            }
        }
        return rule.activity.getViewModel()
    }

    /**
     * Null when no progress is stored for the id.
     */
    private fun progress(id: Int) = runBlocking { koin.get<WatchProgressRepository>().getProgress(id) }

    @Test fun movieResumesSavesProgressAndForgetsItWhenFinished() {
        val vm = open(isTv = false, id = 201, name = "Matrix (1999)", positionMs = 60_000L)
        waitFor("Matrix (1999)")
        waitUntil { vm.state.value.streamUrl == "$panel/movie/demo/demo1234/201.mp4" }
        // The start position given to open is carried into the state.
        assertEquals(60_000L, vm.state.value.initialPositionMs)

        // What ExoPlayer reports while the film plays; pausing saves at once.
        rule.runOnIdle { vm.onDurationKnown(8_160_000L); vm.onPositionUpdate(120_000L); vm.onPlayingChanged(false) }
        // Waits for the pause to store 120_000 ms.
        waitUntil { progress(201)?.positionMs == 120_000L }

        // 8_000_000 of 8_160_000 ms is about 98% watched, and leaving from there removes the saved
        // progress.
        rule.runOnIdle { vm.onPositionUpdate(8_000_000L) }
        // Back goes through the activity's dispatcher, the way a system back press does.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitUntil { progress(201) == null }
    }

    private fun openFirstEpisode(): MoviePlayerViewModel {
        // Two refs, so that episode 3012 follows 3011.
        val ep = { id: Int, title: String, num: Int -> EpisodePlayerBridge.EpisodeRef(id, title, num, 1, "mp4", null) }
        EpisodePlayerBridge.setContext(
            301, "Breaking Bad", 1, 1, "mp4", null,
            listOf(ep(3011, "Piloto", 1), ep(3012, "O Gato Está no Saco", 2)),
        )
        // The URL is built from the saved credentials, so they are saved first in the same block.
        val url = runBlocking {
            koin.get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url)
            koin.get<SeriesRepository>().buildEpisodeStreamUrl(3011, "mp4")
        }
        // Opened in the TV layout at position 0 with the prebuilt episode URL.
        val vm = open(isTv = true, id = 3011, name = "Piloto", positionMs = 0L, url = url)
        waitFor("Piloto")
        rule.runOnIdle { vm.onDurationKnown(2_700_000L); vm.onPlaybackEnded() }
        // Ending playback shows the next-episode prompt together with the next episode's title.
        waitFor("▶ TOCAR AGORA")
        waitFor("O Gato Está no Saco")
        return vm
    }

    /**
     * Each second idles the main looper's delayed work for one second, then lets Compose settle.
     */
    private fun advance(seconds: Long) = repeat(seconds.toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.waitForIdle()
    }

    @Test fun episodeCountdownPlaysTheNextEpisode() {
        val vm = openFirstEpisode()
        // Five seconds is long enough for the countdown to start the next episode.
        advance(5)
        // The next episode's URL uses the series path with id 3012.
        waitUntil { vm.state.value.streamUrl == "$panel/series/demo/demo1234/3012.mp4" }
        assertEquals("O Gato Está no Saco", vm.state.value.title)
        // The prompt is gone once the next episode has started.
        assertTrue(rule.onAllNodes(hasText("▶ TOCAR AGORA")).fetchSemanticsNodes().isEmpty())
    }

    @Test fun cancelKeepsTheEndedEpisode() {
        val vm = openFirstEpisode()
        // Cancelling stops the countdown, so five seconds later the ended episode is still the one
        // shown.
        rule.onNodeWithText("CANCELAR").performClick()
        advance(5)
        assertEquals("Piloto", vm.state.value.title)
        assertTrue(rule.onAllNodes(hasText("▶ TOCAR AGORA")).fetchSemanticsNodes().isEmpty())
    }

    @Test fun readySeeksOnceToTheResumePosition() {
        // A real ExoPlayer drives the listener directly, with no screen involved.
        val player = ExoPlayer.Builder(rule.activity).build()
        val seeked = mutableStateOf(false)
        var duration: Long? = null
        // The resume position is 90_000 ms; seeked records whether that seek has been done.
        val listener = MovieExoPlayerListener(mutableStateOf(null), { duration = it }, player, 90_000L, seeked, {}, {})
        listener.onPlaybackStateChanged(Player.STATE_READY)
        // The first READY seeks to the resume position.
        assertEquals(90_000L, player.currentPosition)
        player.seekTo(5_000L)
        // A second READY after another seek leaves the position where it is.
        listener.onPlaybackStateChanged(Player.STATE_READY)
        assertEquals(5_000L, player.currentPosition)
        // The flag is set and the duration callback has been called.
        assertTrue(seeked.value && duration != null)
        player.release()
    }
}
