package com.pelmetix.xcore.data.repository

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Gates dependent stages of the playlist load so they don't start before
 * their upstream stage finishes. Reset via [reset] before each new sync.
 *
 * Waiting is bounded by [STAGE_TIMEOUT_MS] so a failure in a stage cannot
 * wedge the whole sync. Failed stages simply never mark themselves ready and
 * callers fall through after the timeout.
 */
class CatalogLoadCoordinator {

    @Volatile private var channelsReady = CompletableDeferred<Unit>()
    @Volatile private var moviesReady   = CompletableDeferred<Unit>()
    @Volatile private var seriesReady   = CompletableDeferred<Unit>()

    fun markChannelsReady() { channelsReady.complete(Unit) }
    fun markMoviesReady()   { moviesReady.complete(Unit) }
    fun markSeriesReady()   { seriesReady.complete(Unit)   }

    suspend fun awaitChannels() { await(channelsReady) }
    suspend fun awaitMovies()   { await(moviesReady) }
    suspend fun awaitSeries()   { await(seriesReady) }

    private suspend fun await(gate: CompletableDeferred<Unit>) {
        // The timeout result is thrown away, so a wait that times out returns exactly like one
        // whose stage finished; callers cannot tell the two apart.
        withTimeoutOrNull(STAGE_TIMEOUT_MS) { gate.await() }
    }

    /** Call at the start of every new sync so stale [CompletableDeferred]s
     *  from a previous run don't short-circuit the wait. */
    fun reset() {
        // A caller already suspended holds the old gate, which later marks never complete, so that
        // caller waits out the full timeout.
        channelsReady = CompletableDeferred()
        moviesReady   = CompletableDeferred()
        seriesReady   = CompletableDeferred()
    }

    companion object {
        private const val STAGE_TIMEOUT_MS = 20_000L
    }
}
