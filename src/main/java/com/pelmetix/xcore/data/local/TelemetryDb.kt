/*
 * Room database for the telemetry table, built once and shared through getInstance.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TelemetryEntity::class], version = 1, exportSchema = true)
abstract class TelemetryDb : RoomDatabase() {
    abstract fun telemetryDao(): TelemetryDao

    companion object {
        @Volatile private var INSTANCE: TelemetryDb? = null

        /**
         * The volatile field plus a second null check under the lock let only one thread build the
         * database.
         */
        fun getInstance(context: Context): TelemetryDb =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    TelemetryDb::class.java,
                    "xcore_telemetry.db"
                ).fallbackToDestructiveMigration()
                 .build()
                 .also { INSTANCE = it }
            }
    }
}
