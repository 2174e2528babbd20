/*
 * Loading stages, declared in order from INITIAL through CATEGORIES_ONLY to READY.
 */
package com.pelmetix.xcore.ui.movies

enum class LoadingPhase { INITIAL, CATEGORIES_ONLY, READY }
