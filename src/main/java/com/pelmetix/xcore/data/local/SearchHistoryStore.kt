/*
 * Keeps up to five recent search queries in a Preferences DataStore, stored as one string joined
 * with "|". Each write runs inside an edit block that reads, rebuilds and stores the whole string.
 * observeHistory splits that string back into a list, and getHistory takes one snapshot of that
 * flow.
 */
package com.pelmetix.xcore.data.local

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal val Context.searchHistoryDataStore by preferencesDataStore(name = "search_history")

class SearchHistoryStore(private val context: Context) {

    private val KEY_HISTORY = stringPreferencesKey("history")
    private val MAX_HISTORY = 5
    private val SEPARATOR = "|"

    fun observeHistory(): Flow<List<String>> = context.searchHistoryDataStore.data.map { prefs ->
        val raw = prefs[KEY_HISTORY] ?: ""
        // A missing key and the empty string written by clearHistory both read as an empty list.
        if (raw.isBlank()) emptyList()
        else raw.split(SEPARATOR).filter { it.isNotBlank() }
    }

    suspend fun addSearch(query: String) {
        val clean = query.trim()
        // Queries shorter than two characters after trimming are ignored.
        if (clean.isBlank() || clean.length < 2) return
        
        context.searchHistoryDataStore.edit { prefs ->
            val current = prefs[KEY_HISTORY]?.split(SEPARATOR)?.filter { it.isNotBlank() } ?: emptyList()
            // The newest query goes first and older case-insensitive matches drop out, e.g. stored
            // [b, A] plus "a" gives [a, b]; take then keeps five.
            val updated = (listOf(clean) + current.filter { !it.equals(clean, ignoreCase = true) })
                .take(MAX_HISTORY)
            prefs[KEY_HISTORY] = updated.joinToString(SEPARATOR)
        }
    }

    suspend fun removeSearch(query: String) {
        context.searchHistoryDataStore.edit { prefs ->
            // Nothing stored yet: leave the preferences untouched
            val current = prefs[KEY_HISTORY]?.split(SEPARATOR)?.filter { it.isNotBlank() } ?: return@edit
            val updated = current.filter { !it.equals(query, ignoreCase = true) }
            prefs[KEY_HISTORY] = updated.joinToString(SEPARATOR)
        }
    }

    suspend fun clearHistory() {
        context.searchHistoryDataStore.edit { it[KEY_HISTORY] = "" }
    }

    suspend fun getHistory(): List<String> = observeHistory().first()
}
