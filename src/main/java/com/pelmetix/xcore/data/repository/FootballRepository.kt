/*
 * Loads the matches for today and tomorrow from the API, filters, marks and sorts them, and keeps
 * the result in an in-memory cache for five minutes. Each stage is published to observers as a
 * FootballRepoState. loadMatches runs under a mutex, so concurrent calls run one at a time. On
 * failure it falls back to the last cached list.
 */
package com.pelmetix.xcore.data.repository

import com.pelmetix.xcore.data.api.FootballApi
import com.pelmetix.xcore.data.model.FootballMatch
import com.pelmetix.xcore.data.model.toDomain
import com.pelmetix.xcore.domain.MatchHighlightDetector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Repositório de dados de futebol.
 *
 * Esta camada lida com cache, acesso serializado à API
 * e fallback em caso de erro.
 */
class FootballRepository(private val api: FootballApi) {

    // ─── Estado interno ───────────────────────────────────────────────────────

    private val _state = MutableStateFlow<FootballRepoState>(FootballRepoState.Idle)
    /**
     * Read-only view of _state; only loadMatches writes it.
     */
    val state: StateFlow<FootballRepoState> = _state.asStateFlow()

    private var cachedMatches: List<FootballMatch> = emptyList()
    /**
     * Set only after a successful fetch, so a fallback to old data does not extend the cache
     * lifetime.
     */
    private var lastFetchTime: Long = 0L
    private val cacheMutex = Mutex()

    companion object {
        // 300000 ms; a list fetched 200000 ms ago is still served.
        private const val CACHE_TTL_MS = 5 * 60 * 1000L  // 5 minutos
    }

    // ─── Carregamento principal ────────────────────────────────────────────────

    /**
     * Carrega os jogos de hoje e amanhã.
     * Retorna cache se ainda válido (a menos que forceRefresh seja true).
     */
    suspend fun loadMatches(forceRefresh: Boolean = false): List<FootballMatch> {
        // The returns inside this inline lambda leave loadMatches directly. withLock still
        // releases the mutex, so a waiting caller then sees the cache this call filled.
        cacheMutex.withLock {
            val now = System.currentTimeMillis()

            // Retorna cache se válido
            if (!forceRefresh && cachedMatches.isNotEmpty() && (now - lastFetchTime) < CACHE_TTL_MS) {
                // An empty cache never counts as valid, so a successful fetch that found no
                // matches is fetched again on the next call.
                _state.value = FootballRepoState.Success(cachedMatches)
                return cachedMatches
            }

            // Emite estado de carregamento (preserva dados anteriores se houver)
            if (cachedMatches.isNotEmpty() && !forceRefresh) {
                // Reached only when the cache is stale, so observers keep showing the old list
                // while it reloads.
                _state.value = FootballRepoState.Refreshing(cachedMatches)
            } else {
                // Covers both a forced refresh and the first load.
                _state.value = FootballRepoState.Loading
            }

            return try {
                val response = api.getMatches()

                if (!response.ok) {
                    // Stale data is reported as Success rather than as an error; lastFetchTime
                    // stays old, so the next call retries.
                    if (cachedMatches.isNotEmpty()) {
                        _state.value = FootballRepoState.Success(cachedMatches)
                        return cachedMatches
                    }
                    _state.value = FootballRepoState.Error("API retornou ok=false")
                    return emptyList()
                }

                val todayAndTomorrow = getTargetDates()
                val matches = response.matches
                    .mapNotNull { it.toDomain() }
                    .filter { it.date in todayAndTomorrow }
                    .map { it.copy(isBrazilian = MatchHighlightDetector.isBrazilianMatch(it)) }
                    .sortedWith(matchSortComparator())

                cachedMatches = matches
                lastFetchTime = now
                _state.value = FootballRepoState.Success(matches)
                matches

            } catch (e: Exception) {
                // Any exception follows the same fallback as ok=false, but the error message is
                // kept when there is no cache.
                val errorMsg = e.message ?: "Erro ao carregar jogos"
                if (cachedMatches.isNotEmpty()) {
                    _state.value = FootballRepoState.Success(cachedMatches)
                    cachedMatches
                } else {
                    _state.value = FootballRepoState.Error(errorMsg)
                    emptyList()
                }
            }
        }
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    /** Retorna as datas de hoje e amanhã no formato yyyy-MM-dd */
    private fun getTargetDates(): List<String> {
        // Dates use the device's default time zone.
        val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale("pt", "BR"))
        val today = java.util.Calendar.getInstance()
        val todayStr = sdf.format(today.time)
        // Calendar carries over month and year, so the last day of a month yields the first of the
        // next.
        today.add(java.util.Calendar.DAY_OF_MONTH, 1)
        val tomorrowStr = sdf.format(today.time)
        return listOf(todayStr, tomorrowStr)
    }

    /** Ao vivo primeiro, encerrados por último, depois por data e hora */
    private fun matchSortComparator(): Comparator<FootballMatch> =
        compareByDescending<FootballMatch> { it.isLive }
            .thenBy { it.statusLabel.equals("Encerrado", ignoreCase = true) ||
                      it.statusLabel.equals("Finalizado", ignoreCase = true) }
            .thenBy { "${it.date} ${it.time ?: "99:99"}" }
}
