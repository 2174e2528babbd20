/*
 * Runs the whole app once under Robolectric and asserts nothing. It may first store credentials
 * and force TV mode, then launches MainActivity and lets the Compose clock and main looper run for
 * a while. After that it prints every text and content description on screen and writes a PNG of
 * the window. Native graphics mode is what gives real pixels in that bitmap.
 */
package com.pelmetix.xcore

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.core.app.ActivityScenario
import com.pelmetix.xcore.data.local.DebugPreferences
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.stubs.Stubs
import kotlinx.coroutines.runBlocking
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start command (README): runs MainActivity under Robolectric with the stubs, lets the splash
 * pass, prints the texts on screen and writes a PNG of it to target/xcore-screen.png.
 * -Dxcore.start.loggedIn=true saves the stub account's credentials first, as LoginRepository
 * saves them; -Dxcore.start.tv=true turns on the forced TV mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Empty rule: the activity comes from ActivityScenario, and the rule only gives clock control
     * and node lookup.
     */
    @get:Rule val rule = createEmptyComposeRule()

    companion object {
        // The stubs start once, before any test in the class.
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @Test fun run() {
        val koin = GlobalContext.get()
        runBlocking {
            // Credentials are saved before launch, so the app starts logged in.
            if (System.getProperty("xcore.start.loggedIn") == "true") {
                koin.get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url)
            }
            if (System.getProperty("xcore.start.tv") == "true") {
                koin.get<DebugPreferences>().setForceTvMode(true)
                // Qualifiers set before launch give the activity a 1280 by 720 dp screen.
                RuntimeEnvironment.setQualifiers("w1280dp-h720dp")
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The splash and the stubs' answers take a few seconds of the main looper's time.
            repeat(16) {
                rule.mainClock.advanceTimeBy(500)
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
                Thread.sleep(250)
                rule.waitForIdle()
            }
            val texts = mutableListOf<String>()
            fun collect(node: SemanticsNode) {
                // Walking the unmerged tree lists every text node, including ones merged into a
                // parent; brackets mark content descriptions apart from visible text.
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
                node.children.forEach(::collect)
            }
            // The window and any dialog over it (the update dialog, when a newer version is published).
            rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::collect)
            println("On screen:\n" + texts.joinToString("\n") { "  $it" })
            // Relative path, so the file lands under the working directory of the test run.
            val png = File("target/xcore-screen.png")
            scenario.onActivity { activity ->
                val window = activity.window.decorView
                // The bitmap matches the decor view's size, so the PNG covers the full window.
                val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
                window.draw(Canvas(bitmap))
                // PNG is lossless, so the quality value of 100 has no effect.
                png.outputStream().use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            }
            println("Screen written to ${png.absolutePath}")
        }
    }
}
