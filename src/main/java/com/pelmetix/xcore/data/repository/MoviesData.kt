package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamMovie

/**
 * Resultado do catálogo de um lote de categorias.
 *
 * @property fetchedAt Momento em que os dados foram buscados
 * @property isStale Indica se os dados estão desatualizados
 * @property isLoadingMore Indica se uma operação de "carregar mais" está em andamento
 */
data class MoviesData(
    val categories: List<XtreamCategory> = emptyList(),
    val movies: List<XtreamMovie> = emptyList(),
    val loadedCategoryIds: Set<String> = emptySet(),
    val fetchedAt: Long = 0L,
    val isStale: Boolean = false,
    val isLoadingMore: Boolean = false
)
