/*
 * Robolectric tests of the login form, the splash logo and branding colours, run against the
 * shared stubs. Each credentials or server-code case ends on the message the screen shows. login
 * fills the three fields and presses ENTRAR, and fails early if the button is still disabled;
 * waitFor then polls for up to 10 s for a substring of the expected message. The host rule wraps
 * the compose rule: it prepares the activity before the compose rule runs and stops Koin after it.
 */
package com.pelmetix.xcore.login

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.repository.BrandingRepository
import com.pelmetix.xcore.stubs.Stubs
import com.pelmetix.xcore.ui.login.LoginScreen
import com.pelmetix.xcore.ui.splash.SplashScreen
import com.pelmetix.xcore.ui.theme.XCoreTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LoginTest {
    /**
     * Order 0 wraps the compose rule. Before it runs, ComponentActivity is registered with the
     * shadow package manager so the rule can launch it; afterwards Koin is stopped.
     */
    @get:Rule(order = 0) val host = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
        override fun after() = stopKoin()
    }
    /**
     * Order 1 runs inside host, so the activity is already registered when this rule launches it.
     */
    @get:Rule(order = 1) val rule = createComposeRule()

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    private fun login(user: String, pass: String, code: String) {
        // The fields are found by their label text, so the form must show exactly these labels.
        rule.setContent { XCoreTheme { LoginScreen() } }
        rule.onNodeWithText("Usuário").performTextInput(user)
        rule.onNodeWithText("Senha").performTextInput(pass)
        rule.onNodeWithText("Código do servidor (DNS)").performTextInput(code)
        // assertIsEnabled fails the test before the click if the filled form still left the button
        // disabled.
        rule.onNodeWithText("ENTRAR").assertIsEnabled().performClick()
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun emptyFieldKeepsEnterDisabled() {
        rule.setContent { XCoreTheme { LoginScreen() } }
        rule.onNodeWithText("Acesse sua conta").assertExists()
        rule.onNodeWithText("Usuário").performTextInput("demo")
        rule.onNodeWithText("Senha").performTextInput("demo1234")
        // With the server code empty, filled user and password do not enable the button.
        rule.onNodeWithText("ENTRAR").assertIsNotEnabled()
    }

    @Test fun activeAccountEndsAtLicenceRefusalAndSavesNothing() {
        login("demo", "demo1234", "12345678")
        waitFor("Limite de dispositivos atingido")
        // The licence refusal leaves no saved credentials behind.
        assertNull(runBlocking { GlobalContext.get().get<TokenStore>().getCredentials() })
    }

    @Test fun sevenDigitCodeIsRejected() {
        login("demo", "demo1234", "1234567")
        // The code must have eight digits, so seven triggers the length message.
        waitFor("Código inválido. Deve ter 8 dígitos.")
    }

    @Test fun expiredAccountShowsIssueAndBackClearsForm() {
        login("vencido", "vencido1234", "12345678")
        waitFor("Lista expirada")
        // VOLTAR returns to the form with its fields cleared, which disables ENTRAR again.
        rule.onNodeWithText("VOLTAR").performClick()
        rule.onNodeWithText("Acesse sua conta").assertExists()
        rule.onNodeWithText("ENTRAR").assertIsNotEnabled()
    }

    @Test fun wrongPasswordShowsCredentialsMessage() {
        login("demo", "errada", "12345678")
        waitFor("Usuário ou senha incorretos.")
    }

    @Test fun splashShowsLogo() {
        rule.setContent { XCoreTheme { SplashScreen() } }
        // The logo is found by its content description.
        rule.onNodeWithContentDescription("XCore").assertExists()
    }

    @Test fun themeTakesBrandingColourAfterRefresh() {
        val repo = GlobalContext.get().get<BrandingRepository>()
        // refresh completes before composition, so the first collected branding already holds the
        // colours for this code.
        runBlocking { repo.refresh("12345678") }
        var primary = Color.Unspecified
        rule.setContent {
            // The theme's primary colour is copied out during composition.
            XCoreTheme(branding = repo.branding.collectAsState().value) { primary = MaterialTheme.colorScheme.primary }
        }
        // Read once composition is idle; the expected colour is the branding value the stub
        // returns for this code.
        rule.runOnIdle { assertEquals(Color(0xFF2E7D32), primary) }
    }
}
