package com.pelmetix.xcore.ui.search

import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.model.XtreamSeries

/**
 * Current state of the search view.
 *
 * @property query Raw query string typed by the user.
 * @property isSearching True while a search is running.
 * @property channelResults List of [XtreamLiveStream] items matching the query.
 * @property recentSearches Recent search queries.
 * @property movieResults List of VOD movies matching the query.
 * @property seriesResults List of TV series matching the query.
 * @property isReady True when the search is ready.
 */
data class SearchState(
    val query: String = "",
    val isSearching: Boolean = false,
    val channelResults: List<XtreamLiveStream> = emptyList(),
    val movieResults: List<XtreamMovie> = emptyList(),
    val seriesResults: List<XtreamSeries> = emptyList(),
    val recentSearches: List<String> = emptyList(),
    val isReady: Boolean = false,
) {
    /** Fixed list of browse suggestions. */
    val suggestions: List<String> =
        listOf(
            "Lançamentos",
            "Marvel",
            "DC",
            "Netflix",
            "Amazon",
            "Disney",
            "HBO",
            "Globoplay",
            "Ação",
            "Comédia",
            "Terror",
            "Anime",
            "Dorama",
        )

    /** True when the trimmed query has fewer than 2 characters. */
    fun isQueryTooShort(): Boolean = query.trim().length < 2

    /** True when the query is long enough but all result lists are empty. */
    val hasNoResults: Boolean
        get() =
            !isQueryTooShort() &&
                channelResults.isEmpty() &&
                movieResults.isEmpty() &&
                seriesResults.isEmpty()

    /** Combined total result count. */
    val totalResults: Int get() = channelResults.size + movieResults.size + seriesResults.size
}
