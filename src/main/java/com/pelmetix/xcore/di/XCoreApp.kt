/*
 * Application entry point. onCreate starts Koin with appModule before anything is resolved from
 * it, which the get call after it relies on, and then starts telemetry and schedules the update
 * check. WorkManager takes its configuration from this class, which here is just the builder
 * defaults.
 */
package com.pelmetix.xcore.di

import android.app.Application
import androidx.work.Configuration
import com.pelmetix.xcore.data.repository.TelemetryClient
import com.pelmetix.xcore.util.UpdateCheckWorker
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class XCoreApp : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@XCoreApp)
            modules(appModule)
        }
        get<TelemetryClient>().start()
        UpdateCheckWorker.schedule(this)
    }
}
