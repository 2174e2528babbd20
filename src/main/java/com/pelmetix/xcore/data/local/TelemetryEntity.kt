/*
 * Room row in the telemetry table. An id of 0 lets Room assign one on insert, and createdAtMs
 * defaults to construction time.
 */
package com.pelmetix.xcore.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "telemetry")
data class TelemetryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val kind: String,
    val payloadJson: String,
    val createdAtMs: Long = System.currentTimeMillis()
)
