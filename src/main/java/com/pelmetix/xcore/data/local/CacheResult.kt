/*
 * Three outcomes of a cache lookup: hit, not cached, not on TMDB.
 */
package com.pelmetix.xcore.data.local

sealed class CacheResult {
    data class Hit(val images: TmdbImages) : CacheResult()
    object NotCached : CacheResult()
    object NotFoundOnTmdb : CacheResult()
}
