/*
 * Material alert showing the new version name and its changelog, and while a download runs, a
 * progress bar with byte counts. The caller drives it through progressPercent and handles both
 * buttons. A forced update closes every way out: the dismiss request, back press, outside tap and
 * the "DEPOIS" button.
 */
package com.pelmetix.xcore.ui.update

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.pelmetix.xcore.data.model.AppVersionInfo

/**
 * Diálogo de atualização do app no celular. Com [progressPercent] mostra o download em andamento;
 * uma atualização forçada não oferece "DEPOIS".
 */
@Composable
fun UpdateDialogMobile(
    info: AppVersionInfo,
    forced: Boolean,
    progressPercent: Int? = null,
    downloadedBytes: Long = 0,
    totalBytes: Long = 0,
    onUpdateClick: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { if (!forced) onDismiss() },
        title = {
            Text("Nova versão ${info.versionName}", color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold)
        },
        text = {
            Column {
                // A null or blank changelog takes no space at all.
                info.changelog?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp)
                }
                // A non-null progressPercent means a download is running.
                if (progressPercent != null) {
                    LinearProgressIndicator(
                        progress = { progressPercent / 100f },
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
                    )
                    // Integer division truncates to whole KB: 1,536,000 of 3,072,000 bytes reads
                    // "1500 KB de 3000 KB", and totalBytes left at 0 shows "0 KB".
                    Text(
                        "Baixando... $progressPercent% (${downloadedBytes / 1024} KB de ${totalBytes / 1024} KB)",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }
        },
        confirmButton = {
            if (progressPercent == null) {
                // Shown only before the download starts, so the update cannot be started again
                // from this dialog while one runs.
                Button(onClick = onUpdateClick, content = ComposableSingletonsUpdateDialogMobileKt.updateNowButtonContent)
            }
        },
        dismissButton = {
            if (!forced) {
                // When not forced, "DEPOIS" stays available during the download as well.
                TextButton(onClick = onDismiss, content = ComposableSingletonsUpdateDialogMobileKt.laterButtonContent)
            }
        },
        containerColor = Color(0xFF1A1A1A),
        properties = DialogProperties(dismissOnBackPress = !forced, dismissOnClickOutside = !forced)
    )
}
