/*
 * Builds, posts and removes a single update-available notification that opens MainActivity when
 * tapped. ensureChannel registers the channel once on Android 8 and later; showUpdateNotification
 * calls it first, then checks the Android 13 notification permission, builds the notification and
 * returns whether it was posted. cancelUpdateNotification removes it by the same fixed id, so a
 * newer notification replaces the old one instead of stacking.
 */
package com.pelmetix.xcore.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.pelmetix.xcore.MainActivity
import com.pelmetix.xcore.R

/**
 * Notificacoes enxutas para atualizacao disponivel.
 */
object UpdateNotificationHelper {

    private const val TAG                    = "UpdateNotificationHelper"
    const val CHANNEL_ID                     = "updates"
    private const val CHANNEL_NAME           = "Atualizações do app"
    private const val CHANNEL_DESCRIPTION    =
        "Notifica quando uma nova versão do XCore está disponível."
    /**
     * Fixed id shared by notify and cancel, so each new update notification replaces the one
     * already shown.
     */
    private const val NOTIFICATION_ID        = 4242
    private const val PENDING_INTENT_REQUEST = 4242

    // ------------------------------------------------------------------
    // Canal — idempotente, seguro chamar toda vez
    // ------------------------------------------------------------------
    fun ensureChannel(context: Context) {
        // Notification channels exist only from API 26; below that the notification is posted
        // without a channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as? NotificationManager ?: return
        // Returns early when the channel already exists, so repeated calls create nothing and
        // leave its current settings untouched.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            description = CHANNEL_DESCRIPTION
            enableLights(true)
            enableVibration(true)
        }
        manager.createNotificationChannel(channel)
        Log.d(TAG, "NotificationChannel criado: $CHANNEL_ID")
    }

    // ------------------------------------------------------------------
    // Notificacao — silenciosa se permissao negada (Android 13+)
    // ------------------------------------------------------------------
    fun showUpdateNotification(
        context: Context,
        versionName: String,
        changelog: String?,
    ): Boolean {
        // Called first so the channel exists before notify runs on API 26 and later.
        ensureChannel(context)

        // The runtime POST_NOTIFICATIONS permission exists only from API 33; earlier versions skip
        // this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                Log.d(TAG, "POST_NOTIFICATIONS nao autorizada — abortando notificacao")
                // False tells the caller that nothing was shown; no permission is requested here.
                return false
            }
        }

        return try {
            val launchIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP with
                // SINGLE_TOP reuses an existing MainActivity at the top of the task instead of
                // adding another copy.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code,
            // and FLAG_IMMUTABLE keeps the system from altering the intent.
            val pending = PendingIntent.getActivity(
                context,
                PENDING_INTENT_REQUEST,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

            val rawBody = "Versão $versionName disponível. Toque para atualizar."
            // A null or blank changelog falls back to the short text; otherwise, with version 2.1
            // and changelog "Fixes", the expanded text is "Versão 2.1 disponível.", a blank line,
            // "Novidades:" and "Fixes".
            val body = if (!changelog.isNullOrBlank()) {
                "Versão $versionName disponível.\n\nNovidades:\n$changelog"
            } else {
                rawBody
            }

            val notification: Notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("XCore atualização disponível")
                .setContentText(rawBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .build()

            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
            Log.d(TAG, "Notificacao exibida — v$versionName")
            true
        } catch (e: SecurityException) {
            Log.w(TAG, "SecurityException ao notificar", e)
            false
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao mostrar notificacao (nao critico)", e)
            false
        }
    }

    fun cancelUpdateNotification(context: Context) {
        try {
            // Any exception is ignored, so cancelling when nothing is showing, or when the call
            // fails, has no effect on the caller.
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
        } catch (_: Exception) { /* idempotente */ }
    }
}
