package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamMovie

data class MoviesState(
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val categories: List<XtreamCategory> = emptyList(),
    val movies: List<XtreamMovie> = emptyList(),
    /** IDs de categorias cuyos filmes ya fueron cargados. */
    val loadedCategoryIds: Set<String> = emptySet(),
    /** Filmes destacados para el Hero principal. */
    val featuredMovies: List<XtreamMovie> = emptyList(),
    /** Películas en progreso para "Continuar viendo". */
    val continueWatching: List<WatchProgress> = emptyList(),
    /** IDs de categoría más vistos para la fila personalizada. */
    val topWatchedCategoryIds: List<String> = emptyList(),
    /** Backdrops del Hero, indexados por movie ID. */
    val heroBackdropsByMovieId: Map<Int, String> = emptyMap(),
    /** Sinopsis del Hero, indexada por movie ID. */
    val heroOverviewsByMovieId: Map<Int, String> = emptyMap(),
    /** Plots del Hero, indexados por movie ID. */
    val heroPlotsByMovieId: Map<Int, String> = emptyMap(),
) {
    /**
     * Estado de carga granular para el spinner inicial.
     * - INITIAL         → sin categorías ni filmes
     * - CATEGORIES_ONLY → categorías listas, sin filmes todavía
     * - READY           → hay al menos un filme
     */
    val loadingPhase: LoadingPhase
        get() = when {
            // Movies are checked before categories, so any loaded film gives READY even while the
            // category list is still empty.
            movies.isNotEmpty() -> LoadingPhase.READY
            categories.isNotEmpty() -> LoadingPhase.CATEGORIES_ONLY
            else -> LoadingPhase.INITIAL
        }

    /**
     * Row derived from the most-watched categories.
     * Takes up to 4 random filmes per category, removes duplicates and keeps up to 10, shuffled.
     */
    val recommendedRow: GenreRow?
        get() {
            // The getter shuffles on every read, so each access can return a different row; read
            // it once per render.
            if (topWatchedCategoryIds.isEmpty()) return null
            // Three categories give at most 12 picks, trimmed to 10. Returns null when no film
            // matches those categories.
            val topMovies = topWatchedCategoryIds.flatMap { catId ->
                movies.filter { it.categoryId == catId }.shuffled().take(4)
            }.distinctBy { it.streamId }.shuffled().take(10)
            return if (topMovies.isEmpty()) null else GenreRow(RECOMMENDED_ROW_ID, "🔥 RECOMENDADOS PARA VOCÊ", topMovies, topMovies.size, false)
        }

    val genreRows: List<GenreRow>
        get() = if (categories.isEmpty()) {
            emptyList()
        } else {
            // Unloaded categories show as empty placeholder rows. Loaded categories with no films
            // are dropped entirely.
            categories.mapNotNull { category ->
                if (category.categoryId !in loadedCategoryIds) {
                    // Aún no cargada: fila vacía
                    GenreRow(
                        categoryId = category.categoryId,
                        categoryName = category.categoryName,
                        movies = emptyList(),
                        totalCount = 0,
                        hasMore = false,
                    )
                } else {
                    // A category with 25 films shows its first 10, with totalCount 25 and hasMore
                    // true.
                    val categoryMovies = movies.filter { it.categoryId == category.categoryId }
                    if (categoryMovies.isEmpty()) null else GenreRow(
                        categoryId = category.categoryId,
                        categoryName = category.categoryName,
                        movies = categoryMovies.take(10),
                        totalCount = categoryMovies.size,
                        hasMore = categoryMovies.size > 10,
                    )
                }
            }
        }

    companion object {
        /**
         * Used as the categoryId of the recommended row.
         */
        const val RECOMMENDED_ROW_ID = "__RECOMMENDED__"
    }
}
