package com.pelmetix.xcore

import android.app.UiModeManager
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.pelmetix.xcore.data.local.AppVersionStore
import com.pelmetix.xcore.data.local.BrandingStore
import com.pelmetix.xcore.data.local.DebugPreferences
import com.pelmetix.xcore.data.local.M3uCache
import com.pelmetix.xcore.data.local.PlaylistCache
import com.pelmetix.xcore.data.repository.BrandingRepository
import com.pelmetix.xcore.ui.navigation.XCoreNavHost
import com.pelmetix.xcore.ui.theme.XCoreTheme
import com.pelmetix.xcore.util.installedVersionCode
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.inject

class MainActivity : ComponentActivity() {

    private val debugPreferences: DebugPreferences by inject()
    private val brandingRepository: BrandingRepository by inject()
    private val brandingStore: BrandingStore by inject()
    private val appVersionStore: AppVersionStore by inject()
    private val playlistCache: PlaylistCache by inject()
    private val m3uCache: M3uCache by inject()

    // Controla se o Splash Screen fica visível.
    private var splashKeepOnScreen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Instala o Splash Screen ANTES de super.onCreate()
        installSplashScreen().setKeepOnScreenCondition { splashKeepOnScreen }

        super.onCreate(savedInstanceState)

        // Detecta update do APK desde a ultima execucao e limpa os caches de playlist/m3u
        // para forcar refresh com a nova versao.
        runBlocking {
            // Blocks the main thread until this block finishes, so the update check and
            // bootFromCache complete before setContent runs.
            val lastVersion = appVersionStore.getLastVersionCode()
            // Versao atual do app
            val currentVersion = installedVersionCode()
            // A null last version means no version was stored before, so caches are kept then and
            // cleared only when a stored version differs from this one.
            if (lastVersion != null && lastVersion != currentVersion) {
                Log.d("MainActivity",
                    "Update detectado ($lastVersion -> $currentVersion): limpando caches de playlist/m3u")
                playlistCache.clearAll()
                m3uCache.clear()
            }
            // Written on every launch, so the next launch compares against this run's version.
            appVersionStore.setLastVersionCode(currentVersion)

            // Inicialização com cache — aplica o branding salvo imediatamente.
            brandingRepository.bootFromCache()
        }

        // Refresh do branding no boot a partir do dns_code salvo.
        lifecycleScope.launch {
            // Runs asynchronously and is cancelled with the activity's lifecycle. A null or blank
            // code skips the refresh.
            val dnsCode = brandingStore.getCachedDnsCode()
            if (!dnsCode.isNullOrBlank()) {
                Log.d("MainActivity", "Refresh do branding no boot (dns_code=$dnsCode)")
                brandingRepository.refresh(dnsCode)
            }
        }

        // Verifica se o dispositivo é Android TV nativa via UiModeManager ou se a flag forceTvMode está ativa.
        val uiManager = getSystemService(UI_MODE_SERVICE) as? UiModeManager
        // A null UiModeManager makes isTv false.
        val isTv = uiManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        // Another blocking read on the main thread, needed before requestedOrientation is set.
        val isForcedTv = runBlocking { debugPreferences.isForceTvMode() }

        // Define a orientação ANTES de enableEdgeToEdge e setContent.
        requestedOrientation = if (isTv || isForcedTv) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        enableEdgeToEdge()

        setContent {
            // Collected only while the activity is at least STARTED. Each new value recomposes the
            // theme, including values from the refresh above.
            val branding by brandingRepository.branding.collectAsStateWithLifecycle()
            XCoreTheme(branding = branding) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // The splash stays visible until this callback sets splashKeepOnScreen to
                    // false.
                    XCoreNavHost(
                        // Remove a tela de splash assim que a inicialização termina
                        onReadyToShow = { splashKeepOnScreen = false }
                    )
                }
            }
        }
    }
}
