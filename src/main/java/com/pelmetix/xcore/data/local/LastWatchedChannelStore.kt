/*
 * Persists the most recently watched stream and a history of up to ten streams, newest first, in a
 * Preferences DataStore. save writes the current id and name and rebuilds the history inside one
 * edit transaction, so the two are updated together. read and readHistory each take the first
 * snapshot of the data flow. The history is kept as one delimited string that serializeHistory
 * writes and parseHistory reads back.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * The delegate yields one DataStore per process for this file name, and every method of the store
 * goes through it.
 */
internal val Context.lastWatchedChannelDataStore: DataStore<Preferences> by preferencesDataStore(name = "xcore_last_watched_channel")

/**
 * Key-Value-Store (DataStore) für den zuletzt gestreamten Sender + History (bis zu [MAX_HISTORY_SIZE]
 * Einträge). Persistiert über App-Neustarts hinweg.
 */
class LastWatchedChannelStore(private val context: Context) {

    suspend fun save(streamId: Int, streamName: String) {
        context.lastWatchedChannelDataStore.edit { preferences ->
            preferences[KEY_STREAM_ID] = streamId
            preferences[KEY_STREAM_NAME] = streamName
            // The saved stream goes first and any older entry with the same id is dropped, so it
            // moves to the front instead of repeating: history 5,3,7 plus save(3) gives 3,5,7, and
            // an eleventh distinct id pushes the oldest entry off.
            val newHistory = (listOf(LastWatched(streamId, streamName)) + parseHistory(preferences[KEY_HISTORY])
                .filterNot { it.streamId == streamId })
                .take(MAX_HISTORY_SIZE)
            preferences[KEY_HISTORY] = serializeHistory(newHistory)
        }
    }

    suspend fun read(): LastWatched? {
        val prefs = context.lastWatchedChannelDataStore.data.first()
        // Returns null unless both the id key and the name key exist, as after clear or before the
        // first save.
        val id = prefs[KEY_STREAM_ID] ?: return null
        val name = prefs[KEY_STREAM_NAME] ?: return null
        return LastWatched(streamId = id, streamName = name)
    }

    suspend fun readHistory(): List<LastWatched> =
        parseHistory(context.lastWatchedChannelDataStore.data.first()[KEY_HISTORY])

    suspend fun clear() {
        // Removes every key in this store, the history included.
        context.lastWatchedChannelDataStore.edit { it.clear() }
    }

    // Einfaches "id|name"-Format, Einträge mit ";;" getrennt; Trennzeichen im Namen werden durch Leerzeichen ersetzt.
    private fun serializeHistory(history: List<LastWatched>): String =
        history.joinToString(ENTRY_SEPARATOR) { item ->
            "${item.streamId}$FIELD_SEPARATOR${item.streamName.replace(FIELD_SEPARATOR, " ").replace(ENTRY_SEPARATOR, " ")}"
        }

    // Malformed entries are skipped rather than failing. With limit 2 only the first separator
    // splits, so 12|News yields (12, News), while x|News, 12| or an entry with no separator is
    // dropped.
    private fun parseHistory(raw: String?): List<LastWatched> {
        if (raw.isNullOrBlank()) return emptyList()
        return raw.split(ENTRY_SEPARATOR).mapNotNull { entry ->
            val parts = entry.split(FIELD_SEPARATOR, limit = 2)
            if (parts.size != 2) return@mapNotNull null
            val id = parts[0].toIntOrNull() ?: return@mapNotNull null
            if (parts[1].isBlank()) return@mapNotNull null
            LastWatched(id, parts[1])
        }.take(MAX_HISTORY_SIZE)
    }

    companion object {
        private val KEY_STREAM_ID = intPreferencesKey("last_stream_id")
        private val KEY_STREAM_NAME = stringPreferencesKey("last_stream_name")
        private val KEY_HISTORY = stringPreferencesKey("watch_history")
        private const val ENTRY_SEPARATOR = ";;"
        private const val FIELD_SEPARATOR = "|"
        /**
         * The cap applies both when saving and when parsing, so readHistory never returns more
         * than ten entries.
         */
        const val MAX_HISTORY_SIZE = 10
    }
}
