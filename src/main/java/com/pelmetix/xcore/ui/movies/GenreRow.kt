package com.pelmetix.xcore.ui.movies

import com.pelmetix.xcore.data.model.XtreamMovie

/**
 * The movies of a single category.
 * Empty [movies] marks the row as a skeleton.
 */
data class GenreRow(
    val categoryId: String,
    val categoryName: String,
    val movies: List<XtreamMovie>,
    val totalCount: Int,
    val hasMore: Boolean
) {
    /**
     * Any row with movies is never a skeleton, whatever totalCount or hasMore say.
     */
    val isSkeleton: Boolean get() = movies.isEmpty()
}
