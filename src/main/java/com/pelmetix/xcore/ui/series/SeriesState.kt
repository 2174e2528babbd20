/*
 * Holds the series screen's state as an immutable data class and computes display data from it on
 * every read: a loading phase, an optional recommendations row, and one row per category. The
 * getters rebuild their results on each access, so the shuffled recommendations can differ between
 * two reads of the same state. Rows use cleanName for their titles, and recommendations keep only
 * series whose cover passes isValidImageUrl. Top-level helpers classify categories by name.
 */
package com.pelmetix.xcore.ui.series

import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamSeries

data class SeriesState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val categories: List<XtreamCategory> = emptyList(),
    val series: List<XtreamSeries> = emptyList(),
    val loadedCategoryIds: Set<String> = emptySet(),
    val featuredSeries: List<XtreamSeries> = emptyList(),
    val topWatchedCategoryIds: List<String> = emptyList(),
    val continueWatchingSeries: List<ContinueWatchingSeriesItem> = emptyList(),
    val heroBackdropsBySeriesId: Map<Int, String> = emptyMap(),
    val heroOverviewsBySeriesId: Map<Int, String> = emptyMap(),
    val heroSeasonsCountBySeriesId: Map<Int, Int> = emptyMap()
) {
    /**
     * Fase de carregamento baseada no que já está no estado.
     *
     * - INITIAL            → ainda não chegou nem a lista de categorias
     * - CATEGORIES_ONLY    → categorias carregadas, ainda sem séries
     * - READY              → pelo menos um item disponível para exibir
     */
    val loadingPhase: LoadingPhase
        get() = when {
            // Series take priority over categories, so a state with series but no categories still
            // reports READY.
            series.isNotEmpty()     -> LoadingPhase.READY
            categories.isNotEmpty() -> LoadingPhase.CATEGORIES_ONLY
            else                    -> LoadingPhase.INITIAL
        }

    val recommendedRow: SeriesGenreRow?
        get() {
            if (topWatchedCategoryIds.isEmpty()) return null

            // Takes up to 4 random series with a valid cover from each top-watched category, in
            // list order, then drops repeated seriesIds and keeps 10 after a second shuffle; with
            // 3 categories, at most 12 candidates are cut to 10.
            val recommendedItems = topWatchedCategoryIds
                .flatMap { categoryId ->
                    series
                        .filter { it.categoryId == categoryId && isValidImageUrl(it.cover) }
                        .shuffled()
                        .take(4)
                }
                .distinctBy { it.seriesId }
                .shuffled()
                .take(10)

            // Returns null when no top-watched category has a series with a usable cover.
            if (recommendedItems.isEmpty()) return null

            return SeriesGenreRow(
                categoryId = RECOMMENDED_ROW_ID,
                categoryName = "🔥 RECOMENDADOS PARA VOCÊ",
                series = recommendedItems,
                totalCount = recommendedItems.size,
                hasMore = false
            )
        }

    val genreRows: List<SeriesGenreRow>
        get() {
            // Rows follow the order of categories, not the order of series.
            if (categories.isEmpty()) return emptyList()

            return buildList {
                categories.forEach { category ->
                    when {
                        // Ainda sem dados → row vazia para a categoria
                        category.categoryId !in loadedCategoryIds -> {
                            // A category whose data is not in loadedCategoryIds still gets a row,
                            // with no series and a count of 0.
                            add(
                                SeriesGenreRow(
                                    categoryId = category.categoryId,
                                    categoryName = category.cleanName(),
                                    series = emptyList(),
                                    totalCount = 0,
                                    hasMore = false
                                )
                            )
                        }

                        else -> {
                            // A loaded category with no matching series gets no row at all.
                            val categorySeries = series.filter { s -> s.categoryId == category.categoryId }
                            if (categorySeries.isNotEmpty()) {
                                // Shows at most 8 series but counts all of them: 20 matches give 8
                                // items, totalCount 20 and hasMore true.
                                add(
                                    SeriesGenreRow(
                                        categoryId = category.categoryId,
                                        categoryName = category.cleanName(),
                                        series = categorySeries.take(8),
                                        totalCount = categorySeries.size,
                                        hasMore = categorySeries.size > 8
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }

    companion object {
        /**
         * Sentinel categoryId that marks the recommendations row apart from real category rows.
         */
        const val RECOMMENDED_ROW_ID = "__RECOMMENDED__"
    }
}

/**
 * Strips a leading "Séries | " prefix, ignoring case: "Séries | Drama " becomes "Drama", and a
 * name that is only the prefix falls back to the full original name.
 */
fun XtreamCategory.cleanName(): String {
    return if (categoryName.startsWith("Séries | ", ignoreCase = true)) {
        categoryName.drop("Séries | ".length).trim().ifBlank { categoryName }
    } else {
        categoryName
    }
}

private fun isValidImageUrl(url: String?): Boolean {
    if (url.isNullOrBlank()) return false
    // The value is lowercased and trimmed before the checks, so leading spaces and upper-case text
    // do not cause a rejection.
    val value = url.lowercase().trim()
    // Requires an "http" prefix, which also accepts https URLs.
    if (!value.startsWith("http")) return false

    // Rejects the URL if it contains any of these markers anywhere, not only in the file name.
    return listOf(
        "placeholder",
        "no_image",
        "noimage",
        "default.jpg",
        "n/a"
    ).none { value.contains(it) }
}

/**
 * Matches a case-insensitive substring anywhere in the category name.
 */
fun XtreamCategory.isAnimeCategory(): Boolean {
    val value = categoryName.lowercase()
    return value.contains("anime") || value.contains("crunchyroll")
}

fun XtreamCategory.isDoramaCategory(): Boolean {
    return categoryName.contains("dorama", ignoreCase = true)
}
