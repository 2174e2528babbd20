package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import com.pelmetix.xcore.data.model.WatchProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * A top-level delegate keeps one DataStore per file name in the process.
 */
internal val Context.watchProgressDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_watch_progress")

/**
 * Persistuje pozíciu prehrávania filmov v Preferences DataStore ako JSON mapa
 * `{ "<movieId>": <WatchProgress> }`.
 *
 * Používať sa dá z Activity / Service / ViewModel, stačí injektnuť context.
 *
 * Dokončené položky a položky staršie než `MAX_AGE_MS` sa pri čítaní cez
 * `progressFlow` vynechávajú.
 */
class WatchProgressStore(private val context: Context) {

    /**
     * ignoreUnknownKeys lets entries with extra fields decode; coerceInputValues uses defaults
     * when a non-null field holds null.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /** Stream celej mapy movieId -> WatchProgress bez dokončených a starých záznamov. */
    val progressFlow: Flow<Map<Int, WatchProgress>> = context.watchProgressDataStore.data
        .map { prefs ->
            val raw = prefs[KEY_PROGRESS_MAP] ?: return@map emptyMap()
            try {
                // Time is read once per DataStore emission, so an entry that ages past MAX_AGE_MS
                // stays visible until the next write emits again.
                val now = System.currentTimeMillis()
                json.decodeFromString<Map<Int, WatchProgress>>(raw)
                    .filterValues { !it.isFinished && now - it.updatedAt < MAX_AGE_MS }
            } catch (_: Exception) {
                emptyMap()
            }
        }

    /** Vráti kompletnú mapu jednorazovo (synchrónne z pohľadu volajúceho). */
    suspend fun readAll(): Map<Int, WatchProgress> = progressFlow.first()

    /** Vráti záznam pre konkrétny film, alebo null ak žiadny. */
    suspend fun read(movieId: Int): WatchProgress? = readAll()[movieId]

    /** Uloží nový/aktualizovaný záznam. Ak je film dokončený, jeho záznam sa odstráni. */
    suspend fun save(progress: WatchProgress) {
        // Finished progress is never stored, only removed.
        if (progress.isFinished) {
            remove(progress.movieId)
            return
        }
        // The unfiltered map is read, so expired entries already stored are written back
        // unchanged.
        val current = readRaw().toMutableMap()
        current[progress.movieId] = progress
        writeRaw(current)
    }

    /** Odstráni progres filmu. */
    suspend fun remove(movieId: Int) {
        val current = readRaw().toMutableMap()
        current.remove(movieId)
        writeRaw(current)
    }

    /** Vymaže všetok progres naraz. */
    suspend fun clear() {
        context.watchProgressDataStore.edit { it.clear() }
    }

    /**
     * Undecodable JSON yields an empty map, so the next save or remove overwrites the stored map
     * with only that change.
     */
    private suspend fun readRaw(): Map<Int, WatchProgress> {
        val raw = context.watchProgressDataStore.data.first()[KEY_PROGRESS_MAP]
            ?: return emptyMap()
        return try {
            json.decodeFromString<Map<Int, WatchProgress>>(raw)
        } catch (_: Exception) {
            emptyMap()
        }
    }

    private suspend fun writeRaw(map: Map<Int, WatchProgress>) {
        context.watchProgressDataStore.edit { prefs ->
            prefs[KEY_PROGRESS_MAP] = json.encodeToString(map)
        }
    }

    companion object {
        /**
         * 30 days is 2,592,000,000 ms, above Int.MAX_VALUE, hence the Long factors.
         */
        const val MAX_AGE_MS: Long = 30L * 24L * 60L * 60L * 1000L // 30 dní
        private val KEY_PROGRESS_MAP = stringPreferencesKey("watch_progress_map")
    }
}
