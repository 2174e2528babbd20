/*
 * Room queries on the telemetry table for inserting rows, counting and reading the oldest rows per
 * kind, and deleting by id, by age or all at once.
 */
package com.pelmetix.xcore.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TelemetryDao {
    @Insert
    suspend fun insert(item: TelemetryEntity)

    @Query("SELECT COUNT(*) FROM telemetry WHERE kind = :kind")
    suspend fun countByKind(kind: String): Int

    /**
     * Reads without deleting; the returned ids can be passed to deleteByIds.
     */
    @Query("SELECT * FROM telemetry WHERE kind = :kind ORDER BY createdAtMs ASC LIMIT :limit")
    suspend fun peekOldest(kind: String, limit: Int): List<TelemetryEntity>

    @Query("DELETE FROM telemetry WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Long>)

    /**
     * Trims across every kind, not one, removing the howMany rows with the smallest createdAtMs.
     */
    @Query("DELETE FROM telemetry WHERE id IN (SELECT id FROM telemetry ORDER BY createdAtMs ASC LIMIT :howMany)")
    suspend fun deleteOldest(howMany: Int)

    @Query("SELECT COUNT(*) FROM telemetry")
    suspend fun totalCount(): Int

    @Query("DELETE FROM telemetry")
    suspend fun deleteAll()
}
