/*
 * A sealed set of search events, so a when over SearchEvent can be exhaustive; every case except
 * the two objects carries the text it acts on.
 */
package com.pelmetix.xcore.ui.search

/**
 * Search Feature - Events
 */
sealed interface SearchEvent {
    data class QueryChanged(val query: String) : SearchEvent
    object QuerySubmitted : SearchEvent
    data class SuggestionClicked(val suggestion: String) : SearchEvent
    data class HistoryItemClicked(val query: String) : SearchEvent
    data class HistoryItemRemoved(val query: String) : SearchEvent
    object HistoryCleared : SearchEvent
}
