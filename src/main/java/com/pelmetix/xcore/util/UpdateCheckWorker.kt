/*
 * Checks in the background for a newer app version and posts an update notification. doWork sends
 * the installed version code to the API and stops early on a 404, a failed response, a missing or
 * stale version, or a version already announced unless it is forced. Only then does it show the
 * notification, and it saves that version code only if the notification was shown. schedule
 * registers the work under one unique name, runs it every six hours and only with a network
 * connection, and cancel removes it by that same name.
 */
package com.pelmetix.xcore.util

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.pelmetix.xcore.data.api.AppVersionApi
import com.pelmetix.xcore.data.local.UpdateCheckPreferences
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Worker periódico que roda em background para verificar novas versões
 * mesmo com o app fechado.
 */
class UpdateCheckWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params), KoinComponent {

    private val api: AppVersionApi by inject()
    private val preferences: UpdateCheckPreferences by inject()

    override suspend fun doWork(): Result {
        val currentVersion = applicationContext.installedVersionCode()
        Log.d(TAG, "doWork iniciou — versao local=$currentVersion")

        return try {
            val response = api.getLatestVersion(currentVersion)

            // A 404 means no published version, so it returns success and WorkManager does not
            // retry it.
            if (response.code() == 404) {
                Log.d(TAG, "404 do backend — sem versao publicada")
                return Result.success()
            }

            if (!response.isSuccessful) {
                Log.w(TAG, "HTTP ${response.code()} — tentar de novo depois")
                // Any other non-2xx status returns retry, so WorkManager runs the work again after
                // its backoff delay.
                return Result.retry()
            }

            val body = response.body()
            val current = body?.current

            if (body == null || current == null || !body.needsUpdate) {
                Log.d(TAG, "Sem atualizacao")
                return Result.success()
            }

            // Defesa extra: garante que a versão disponível é mais nova que a local
            if (current.versionCode <= currentVersion) {
                Log.d(TAG, "Backend retornou needs_update mas versionCode ${current.versionCode} <= local")
                return Result.success()
            }

            // Não notificar a mesma versão duas vezes, exceto se for forced
            val lastNotified = preferences.getLastNotifiedVersionCode()
            // If lastNotified is 40, current version 40 counts as already notified, while 41 does
            // not.
            val alreadyNotified = current.versionCode <= lastNotified

            // A forced version skips this check, so it is announced again on every run until a
            // newer version code is saved.
            if (alreadyNotified && !current.forceUpdate) {
                Log.d(TAG, "Versao ${current.versionCode} ja foi notificada antes e nao e forced")
                return Result.success()
            }

            Log.d(TAG, "Disparando notificacao — v${current.versionName} forced=${current.forceUpdate}")
            val shown = UpdateNotificationHelper.showUpdateNotification(
                context = applicationContext,
                versionName = current.versionName,
                changelog = current.changelog
            )
            // The version code is saved only when the notification was shown. If showing it fails,
            // the next periodic run tries again instead of treating it as sent.
            if (shown) {
                preferences.setLastNotifiedVersionCode(current.versionCode)
            }

            Result.success()
        } catch (e: Exception) {
            // Any exception here, such as a network error from the API call, leads to retry
            // instead of failure.
            Log.w(TAG, "doWork falhou — vai tentar de novo", e)
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "UpdateCheckWorker"
        const val WORK_NAME = "xcore_update_check_periodic"
        private const val INTERVAL_HOURS = 6L
        // Janela de execução dentro do intervalo: a cada 6h, roda uma vez
        // entre as horas 5 e 6.
        private const val FLEX_INTERVAL_HOURS = 1L

        fun schedule(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = PeriodicWorkRequestBuilder<UpdateCheckWorker>(
                INTERVAL_HOURS, TimeUnit.HOURS,
                FLEX_INTERVAL_HOURS, TimeUnit.HOURS
            )
                .setConstraints(constraints)
                .addTag(WORK_NAME)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
            Log.d(TAG, "Worker agendado a cada ${INTERVAL_HOURS}h")
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            Log.d(TAG, "Worker cancelado")
        }
    }
}
