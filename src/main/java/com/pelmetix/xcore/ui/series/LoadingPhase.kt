package com.pelmetix.xcore.ui.series

/**
 * Loading phase for progressive two-phase data loading.
 *
 * INITIAL → CATEGORIES_ONLY → READY
 *
 * Phases:
 * - **INITIAL**: No data loaded yet
 * - **CATEGORIES_ONLY**: Categories loaded, series content still loading
 * - **READY**: All data loaded (categories + series content)
 */
enum class LoadingPhase {
    /**
     * Initial state before any data is loaded.
     */
    INITIAL,

    /**
     * Categories loaded; series items are still loading.
     */
    CATEGORIES_ONLY,

    /**
     * All data loaded (categories + series items).
     */
    READY
}
