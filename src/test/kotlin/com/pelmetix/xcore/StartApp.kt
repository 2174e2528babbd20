package com.pelmetix.xcore

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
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
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs MainActivity under Robolectric with the stubs, lets the splash
 * pass, prints the texts on screen and writes a PNG of it to target/xcore-screen.png.
 * -Dxcore.start.loggedIn=true saves the stub account's credentials first, as LoginRepository
 * saves them; -Dxcore.start.tv=true turns on the forced TV mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @Test fun run() {
        val koin = GlobalContext.get()
        runBlocking {
            if (System.getProperty("xcore.start.loggedIn") == "true") {
                koin.get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url)
            }
            if (System.getProperty("xcore.start.tv") == "true") koin.get<DebugPreferences>().setForceTvMode(true)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.mainClock.advanceTimeBy(5_000)
            rule.waitForIdle()
            Thread.sleep(3_000)
            rule.waitForIdle()
            val texts = mutableListOf<String>()
            fun collect(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
                node.children.forEach(::collect)
            }
            collect(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            println("On screen:\n" + texts.joinToString("\n") { "  $it" })
            val png = File("target/xcore-screen.png")
            png.outputStream().use { out ->
                rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            println("Screen written to ${png.absolutePath}")
        }
    }
}
