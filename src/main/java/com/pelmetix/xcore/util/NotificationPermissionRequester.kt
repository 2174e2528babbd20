package com.pelmetix.xcore.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

private const val TAG = "NotifPermReq"

/**
 * Pede permissão POST_NOTIFICATIONS uma vez por instalação na primeira abertura.
 *
 * Solicitação "perguntar uma vez e respeitar a escolha" — se já perguntamos
 * antes, não pergunta de novo.
 *
 * Em Android < 13 não há prompt e nada é feito.
 */
@Composable
fun NotificationPermissionRequester() {
    // Em Android < 13 não há prompt — nada a fazer.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return

    val context = LocalContext.current
    // Keyed on context so the prefs object is rebuilt only when the context changes, not on every
    // recomposition.
    val prefs = remember(context) { NotificationPermissionPrefs(context) }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        Log.d(TAG, "Permission result: granted=$granted")
    }

    // Runs again whenever this composable re-enters composition; the stored flag below is what
    // keeps the prompt to once per install.
    LaunchedEffect(Unit) {
        // Já temos permissão — nada a fazer.
        val granted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED

        if (granted) {
            Log.d(TAG, "POST_NOTIFICATIONS ja autorizada")
            return@LaunchedEffect
        }

        if (prefs.hasAsked()) {
            Log.d(TAG, "Ja perguntamos antes — respeitar")
            return@LaunchedEffect
        }

        // Marked before launching, so a dismissed dialog or a killed process still counts as
        // asked.
        prefs.markAsked()
        Log.d(TAG, "Solicitando POST_NOTIFICATIONS pela 1a vez")
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
