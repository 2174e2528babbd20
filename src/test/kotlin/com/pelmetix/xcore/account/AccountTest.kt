/*
 * Robolectric tests of AccountScreen against the stubs. The phone and TV layouts must show the
 * stored server and log out through a confirmation dialog. On TV, each action must look different
 * when focused, and the force-TV switch must reach DebugPreferences. Credentials are saved before
 * each screen is set so an account is shown, and Koin is stopped after every test.
 */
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.runtime.SideEffect
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.test.performSemanticsAction
import com.pelmetix.xcore.data.repository.BrandingRepository
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** Draws the content only: no ripple or focus layer. */
private object PlainIndication : IndicationNodeFactory {
    /**
     * Each node draws its content and nothing else, whatever the interactions.
     */
    override fun create(interactionSource: InteractionSource): DelegatableNode =
        object : Modifier.Node(), DrawModifierNode { override fun ContentDrawScope.draw() = drawContent() }
    /**
     * Identity equality with a constant hash keeps the single instance equal to itself, so
     * modifiers using it compare equal across recompositions.
     */
    override fun equals(other: Any?) = other === this
    override fun hashCode() = 0
}

@OptIn(ExperimentalComposeUiApi::class)
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @get:Rule val rule = createComposeRule()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    @After fun tearDown() = stopKoin()

    /**
     * Set by the onLogout callback; the logout tests wait for it.
     */
    private var loggedOut = false

    private fun showAccount(tv: Boolean) {
        runBlocking { GlobalContext.get().get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url) }
        rule.setContent {
            XCoreTheme { CompositionLocalProvider(LocalIsTv provides tv) { AccountScreen(onLogout = { loggedOut = true }) } }
        }
        // Waits up to 10 seconds for the server url, which only appears once the stored account
        // has loaded.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(Stubs.xtream.url)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun logoutThroughDialog(scroll: Boolean = false) {
        // On the phone the button may lie below the visible area, hence the optional
        // performScrollTo.
        val button = rule.onNodeWithText("SAIR DA CONTA")
        (if (scroll) button.performScrollTo() else button).performClick()
        // Logout asks first; clicking "SAIR" confirms it.
        rule.onNodeWithText("Sair da conta?").assertExists()
        rule.onNodeWithText("SAIR").performClick()
        // waitLooping polls until onLogout has fired, and after that the stored credentials must
        // be gone.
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

    private lateinit var view: View

    /** The pixels drawn inside the node, to tell its focused look from its unfocused one. */
    private fun SemanticsNodeInteraction.pixels(): IntArray {
        // boundsInRoot uses root coordinates, which match the view's bitmap; toInt truncates, so a
        // left edge of 10.7 starts at pixel 10.
        val box = fetchSemanticsNode().boundsInRoot
        // The whole window is redrawn on each call, so the pixels reflect the latest frame.
        val window = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        val image = Bitmap.createBitmap(window, box.left.toInt(), box.top.toInt(), box.width.toInt(), box.height.toInt())
        return IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1280dp-h720dp")
    @Test fun tvActionsLookDifferentWhenFocused() {
        // The branding is refreshed and passed to the theme, so the focus colours come from it
        // rather than from defaults.
        val branding = runBlocking { GlobalContext.get().get<BrandingRepository>().apply { refresh("12345678") }.branding.value }
        runBlocking { GlobalContext.get().get<TokenStore>().saveCredentials("demo", "demo1234", Stubs.xtream.url) }
        rule.setContent {
            view = LocalView.current
            // A TV is driven by keys, not touch, so its actions take focus.
            val inputMode = LocalInputModeManager.current
            SideEffect { inputMode.requestInputMode(InputMode.Keyboard) }
            XCoreTheme(branding) {
                // Without the theme's ripple, only the screen's own focus styling changes the look.
                CompositionLocalProvider(LocalIsTv provides true, LocalIndication provides PlainIndication) { AccountScreen() }
            }
        }
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(Stubs.xtream.url)).fetchSemanticsNodes().isNotEmpty() }
        // Matching needs both a click action and the label as a substring, so the node found is
        // the clickable element holding the text.
        fun action(text: String) = rule.onNode(hasClickAction() and hasText(text, substring = true))
        val support = action("FALAR COM SUPORTE")
        val update = action("VERIFICAR ATUALIZAÇÕES")
        val logout = action("SAIR DA CONTA")
        // Each pair focuses the other action first, captures the target's pixels unfocused, then
        // focuses the target and requires a change. Logout pairs with update, since it cannot
        // serve as its own other.
        for ((focused, other) in listOf(support to logout, update to logout, logout to update)) {
            other.performSemanticsAction(SemanticsActions.RequestFocus)
            rule.waitForIdle()
            val before = focused.pixels()
            focused.performSemanticsAction(SemanticsActions.RequestFocus)
            rule.waitForIdle()
            assertFalse(before.contentEquals(focused.pixels()))
        }
    }

    @Test fun forceTvSwitchIsKept() {
        val preferences = GlobalContext.get().get<DebugPreferences>()
        runBlocking { preferences.setForceTvMode(false) }
        showAccount(tv = false)
        // Exactly one toggleable node must exist, or onNode fails.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        // Passes once the click has been stored in DebugPreferences.
        rule.waitLooping { runBlocking { preferences.isForceTvMode() } }
        // Reset, so later tests in the same run start with TV mode off.
        runBlocking { preferences.setForceTvMode(false) }
    }
}
