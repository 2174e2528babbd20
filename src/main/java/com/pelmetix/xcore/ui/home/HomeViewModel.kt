/*
 * Holds the home screen's live-TV state and rebuilds it from the channel catalog and the viewer's
 * history. loadData fetches categories and streams, then derives a featured channel, per-category
 * preview rows and a recently-watched strip, and publishes them in one state update. A separate
 * playlist lookup then fills in the featured stream URL. Favorites and per-channel EPG entries are
 * merged into the same state as they arrive; EPG fetches run in a replaceable scope that the UI
 * can cancel as a group. Logout and session expiry both end in a logoutSignal emission.
 */
package com.pelmetix.xcore.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.pelmetix.xcore.data.local.LastWatchedChannelStore
import com.pelmetix.xcore.data.model.ChannelEpg
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.repository.CatalogLoadCoordinator
import com.pelmetix.xcore.data.repository.EpgRepository
import com.pelmetix.xcore.data.repository.FavoritesRepository
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.LoginRepository
import com.pelmetix.xcore.data.repository.PlaylistRepository
import com.pelmetix.xcore.data.repository.SessionExpiredException

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import retrofit2.HttpException

class HomeViewModel(
    private val liveTvRepository: LiveTvRepository,
    private val loginRepository: LoginRepository,
    private val favoritesRepository: FavoritesRepository,
    private val epgRepository: EpgRepository,
    private val playlistRepository: PlaylistRepository,
    private val lastWatchedChannelStore: LastWatchedChannelStore,
    private val catalogCoordinator: CatalogLoadCoordinator
) : ViewModel() {

    /**
     * Single source of UI state; every writer goes through update with copy, so concurrent
     * coroutines each change only their own fields.
     */
    private val _state = MutableStateFlow(HomeState())
    val state: StateFlow<HomeState> = _state.asStateFlow()

    /**
     * No replay and no buffer, so an emission with no active collector is dropped and a late
     * subscriber never sees an earlier logout.
     */
    private val _logoutSignal = MutableSharedFlow<Unit>()
    val logoutSignal: SharedFlow<Unit> = _logoutSignal.asSharedFlow()

    /**
     * Stream ids whose EPG fetch is still running. requestEpg checks this as well as the map, so a
     * second request for the same id never starts a duplicate fetch.
     */
    private val inFlightEpgRequests = mutableSetOf<Int>()
    // A child of the view model's job, so clearing the view model cancels the fetches.
    private var epgJob: CompletableJob = SupervisorJob(viewModelScope.coroutineContext[Job])
    /**
     * Adding epgJob replaces the view model's job in the context but keeps its dispatcher.
     * SupervisorJob means one failed fetch does not cancel its siblings.
     */
    private var epgScope = CoroutineScope(viewModelScope.coroutineContext + epgJob)

    /**
     * Loading starts as soon as the view model is built; the favorites collector runs for the view
     * model's whole life.
     */
    init {
        loadData()
        observeFavorites()
    }

    /**
     * Only rebuilds once a load has filled streams. When there is no history, the fallback list is
     * random, so each call can produce a different mix.
     */
    fun refreshRecentlyWatched() {
        viewModelScope.launch {
            val current = _state.value
            if (current.streams.isNotEmpty()) {
                val updatedRecentlyWatched = buildRecentlyWatchedList(current.categories, current.streams, current.featuredStream)
                _state.update { it.copy(recentlyWatchedStreams = updatedRecentlyWatched) }
            }
        }
    }

    private fun observeFavorites() {
        viewModelScope.launch {
            favoritesRepository.observeLiveFavorites().collect { favoriteIds ->
                _state.update { it.copy(favorites = favoriteIds) }
            }
        }
    }

    fun onEvent(event: HomeEvent) {
        when (event) {
            is HomeEvent.Retry -> loadData()
            is HomeEvent.LogoutClicked -> logout()
            is HomeEvent.ToggleShowOnlyFavorites -> toggleShowOnlyFavorites()
            is HomeEvent.FavoriteToggled -> toggleFavorite(event.streamId)
            is HomeEvent.EpgRequested -> requestEpg(event.streamId)
            is HomeEvent.EpgDisposeRequested -> cancelEpgRequests()
        }
    }

    private fun toggleShowOnlyFavorites() {
        _state.update { it.copy(showOnlyFavorites = !it.showOnlyFavorites) }
    }

    private fun toggleFavorite(streamId: Int) {
        viewModelScope.launch {
            favoritesRepository.toggleLive(streamId)
        }
    }

    /**
     * The loading marker is written before the launch, so the UI can show a placeholder straight
     * away and repeat requests for the id return early.
     */
    private fun requestEpg(streamId: Int) {
        val current = _state.value
        if (current.epgByStreamId.containsKey(streamId) || inFlightEpgRequests.contains(streamId)) {
            return
        }
        inFlightEpgRequests.add(streamId)
        
        _state.update { it.copy(epgByStreamId = it.epgByStreamId + (streamId to ChannelEpg.loading)) }

        epgScope.launch {
            try {
                val epg = epgRepository.getChannelEpg(streamId)
                _state.update { it.copy(epgByStreamId = it.epgByStreamId + (streamId to epg)) }
            } catch (e: CancellationException) {
                _state.update { oldState ->
                    val updatedMap = oldState.epgByStreamId.toMutableMap()
                    // Only a loading entry is removed; a real result that arrived earlier is kept.
                    if (updatedMap[streamId] == ChannelEpg.loading) {
                        updatedMap.remove(streamId)
                    }
                    oldState.copy(epgByStreamId = updatedMap)
                }
                throw e
            } catch (e: Exception) {
                // Any other failure stores the empty EPG, so that channel is not fetched again in
                // this session.
                _state.update { it.copy(epgByStreamId = it.epgByStreamId + (streamId to ChannelEpg.empty)) }
            } finally {
                inFlightEpgRequests.remove(streamId)
            }
        }
    }

    /**
     * A cancelled job cannot take new children, so a fresh SupervisorJob and scope are built for
     * later requests. The in-flight set is cleared so those ids can be requested again.
     */
    fun cancelEpgRequests() {
        epgJob.cancel()
        inFlightEpgRequests.clear()
        epgJob = SupervisorJob(viewModelScope.coroutineContext[Job])
        epgScope = CoroutineScope(viewModelScope.coroutineContext + epgJob)
    }

    /**
     * Also used by Retry. The loading flag is raised and any earlier error is cleared before the
     * fetch starts.
     */
    private fun loadData() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, errorMessage = null) }

            try {
                val categories = liveTvRepository.getCategories()
                val streams = liveTvRepository.getStreams()
                
                // Pick featured
                val featured = pickFeaturedStreamWithLastWatched(categories, streams)
                
                // Pick channel rows
                val channelRows = buildChannelRows(categories, streams)
                
                // Pick recently watched
                val recentlyWatched = buildRecentlyWatchedList(categories, streams, featured)

                // All derived values land in a single update, so collectors never see streams
                // without their rows.
                _state.update {
                    it.copy(
                        isLoading = false,
                        categories = categories,
                        streams = streams,
                        featuredStream = featured,
                        channelRows = channelRows,
                        recentlyWatchedStreams = recentlyWatched,
                        errorMessage = null
                    )
                }

                // Signal that the channel catalog has been loaded
                catalogCoordinator.markChannelsReady()

                // Resolve the featured stream URL from the playlist
                if (featured != null) {
                    // Runs as a child coroutine, so the home content is already shown while the
                    // playlist loads. Any failure leaves featuredStreamUrl unchanged.
                    launch {
                        try {
                            playlistRepository.ensureLoaded()
                            val streamUrl = playlistRepository.getStreamUrlByName(featured.name)
                            _state.update { it.copy(featuredStreamUrl = streamUrl) }
                        } catch (e: Exception) { /* Ignore */ }
                    }
                }
            } catch (_: SessionExpiredException) {
                _logoutSignal.emit(Unit)
            } catch (e: HttpException) {
                catalogCoordinator.markChannelsReady()
                // For example, a 503 gives the "server down" text, and a 404 gives the generic
                // text with the code appended.
                val message = when (e.code()) {
                    401, 403 -> "Sessão inválida. Faça login novamente."
                    in 500..599 -> "Servidor fora do ar. Tente em alguns minutos."
                    else -> "Erro do servidor (${e.code()})."
                }
                _state.update { it.copy(isLoading = false, errorMessage = message) }
            } catch (_: IOException) {
                catalogCoordinator.markChannelsReady()
                _state.update { it.copy(isLoading = false, errorMessage = "Sem conexão. Verifique sua internet.") }
            } catch (t: Exception) {
                catalogCoordinator.markChannelsReady()
                _state.update { it.copy(isLoading = false, errorMessage = "Erro inesperado: ${t.message ?: "desconhecido"}") }
            }
        }
    }

    /**
     * History entries keep their stored order. An entry whose stream is no longer in the catalog,
     * or that is classed as adult, is dropped, and at most 10 are kept. With no usable history,
     * the list is the featured stream followed by random safe streams, up to 10 in total.
     */
    private suspend fun buildRecentlyWatchedList(
        categories: List<XtreamCategory>,
        streams: List<XtreamLiveStream>,
        featured: XtreamLiveStream?
    ): List<XtreamLiveStream> {
        if (streams.isEmpty()) return emptyList()

        // Try to load from history first
        val lastWatchedHistory = try {
            lastWatchedChannelStore.readHistory()
        } catch (e: Exception) {
            // A failed history read is treated like an empty history, so the random fallback is
            // used.
            emptyList()
        }

        val resultList = if (lastWatchedHistory.isNotEmpty()) {
            lastWatchedHistory.mapNotNull { lw ->
                streams.find { it.streamId == lw.streamId }
            }.filter { !isAdultChannel(it, categories) }
        } else {
            emptyList()
        }

        if (resultList.isNotEmpty()) {
            return resultList.take(10)
        }

        // Fallback: random safe channels, preferring ones with a logo
        val safeStreams = streams.filter { !isAdultChannel(it, categories) }
        if (safeStreams.isEmpty()) return emptyList()

        val streamsWithLogo = safeStreams.filter { !it.streamIcon.isNullOrBlank() }
        // Streams with logos are used only when there are at least 10 of them, so the strip can be
        // filled. Otherwise all safe streams are candidates.
        val candidateStreams = if (streamsWithLogo.size >= 10) streamsWithLogo else safeStreams

        val result = mutableListOf<XtreamLiveStream>()
        if (featured != null) result.add(featured)

        val remainingSlots = 10 - result.size
        // The featured stream is excluded so it does not appear twice. With a featured stream, 9
        // random slots remain.
        val randomMix = candidateStreams
            .filter { it.streamId != featured?.streamId }
            .shuffled()
            .take(remainingSlots)

        result.addAll(randomMix)
        return result
    }

    private fun buildChannelRows(
        categories: List<XtreamCategory>,
        streams: List<XtreamLiveStream>
    ): List<ChannelRow> {
        if (streams.isEmpty()) return emptyList()

        // Categories with no streams produce no row. Row ids are built from the category id, so
        // two categories with the same id would give the same row id.
        val allRows = categories.mapNotNull { category ->
            val categoryChannels = streams.filter { it.categoryId == category.categoryId }

            if (categoryChannels.isNotEmpty()) {
                val sorted = sortChannelsForRow(categoryChannels)
                // The row keeps only the top-sorted preview. totalCount and hasMore still reflect
                // the full category size.
                val preview = sorted.take(HomeState.ROW_PREVIEW_LIMIT)
                ChannelRow(
                    id = "category_${category.categoryId}",
                    title = cleanCategoryName(category.categoryName),
                    channels = preview,
                    totalCount = categoryChannels.size,
                    hasMore = categoryChannels.size > HomeState.ROW_PREVIEW_LIMIT
                )
            } else {
                null
            }
        }

        // Separate adult rows from normal rows
        val (adultRows, normalRows) = allRows.partition { isAdultCategoryTitle(it.title) }
        
        // Place normal rows first, adult rows at the end
        return normalRows + adultRows
    }

    /**
     * Matches against the cleaned row title, with plain substring checks on the lowercased text.
     */
    private fun isAdultCategoryTitle(title: String): Boolean {
        val lower = title.lowercase()
        val keywords = listOf("adult", "+18", "18+", "xxx", "onlyfans", "erotic", "erótic", "porn", "+ 18")
        return keywords.any { lower.contains(it) }
    }

    /**
     * The spaced prefixes are tried before the unspaced ones. For example, "Canais | Esportes"
     * becomes "Esportes", while "TV | " would clean to blank and is returned unchanged.
     */
    private fun cleanCategoryName(name: String): String {
        val prefixes = listOf("Canais | ", "TV | ", "Canais |", "TV |")
        for (prefix in prefixes) {
            if (name.startsWith(prefix, ignoreCase = true)) {
                val cleaned = name.removePrefix(prefix).trim()
                return if (cleaned.isBlank()) name else cleaned
            }
        }
        return name
    }

    /**
     * A last-watched channel is reused only if it is still in the catalog and is not adult. Any
     * read or lookup failure falls back to the scoring-free random pick.
     */
    private suspend fun pickFeaturedStreamWithLastWatched(
        categories: List<XtreamCategory>,
        streams: List<XtreamLiveStream>
    ): XtreamLiveStream? {
        val lastWatched = try {
            lastWatchedChannelStore.read()
        } catch (e: Exception) {
            null
        }

        return try {
            if (lastWatched != null) {
                val match = streams.firstOrNull { it.streamId == lastWatched.streamId }
                if (match != null && !isAdultChannel(match, categories)) {
                    // This returns from the whole function, not just from the try block.
                    return match
                }
            }
            pickFeaturedStream(categories, streams)
        } catch (e: Exception) {
            pickFeaturedStream(categories, streams)
        }
    }

    private fun sortChannelsForRow(
        channels: List<XtreamLiveStream>
    ): List<XtreamLiveStream> {
        // The type score dominates and quality only breaks ties within a type. For example, "Globo
        // HD" scores 100*100+60 = 10060, while "Globo Plus FHD" scores 10*100+40 = 1040, so the
        // plain HD channel comes first.
        return channels.sortedByDescending { stream ->
            val typeScore = channelTypeScore(stream.name)
            val qualityScore = qualitySortScore(stream.name)
            (typeScore * 100) + qualityScore
        }
    }

    private fun channelTypeScore(name: String): Int {
        val lower = name.lowercase()
        return when {
            // The branches are checked in order, so a name containing both "play" and "news"
            // scores 10.
            lower.contains("plus") || lower.contains("play") -> 10
            lower.contains("novela") || lower.contains("news") -> 20
            lower.contains("premium") || lower.contains("internacional") -> 30
            lower.contains("gazeta") || lower.contains("documentari") -> 40
            else -> 100
        }
    }

    private fun qualitySortScore(name: String): Int {
        val lower = name.lowercase()
        // The word boundaries keep "hd" from matching inside "fhd", since f is a word character.
        val isFhd = Regex("""\bfhd\b""").containsMatchIn(lower)
        val is4k = Regex("""\b4k\b""").containsMatchIn(lower)
        val isHd = Regex("""\bhd\b""").containsMatchIn(lower)
        val isSd = Regex("""\bsd\b""").containsMatchIn(lower)

        // The resulting ranking is HD 60, no marker 50, FHD 40, 4K 30, SD 20. A name with both
        // "fhd" and "hd" as separate words takes the FHD score, because that check comes first.
        return when {
            isFhd -> 40
            is4k -> 30
            isHd -> 60
            isSd -> 20
            else -> 50
        }
    }

    /**
     * Adult streams are never picked. The result is random, so each load can feature a different
     * channel; null comes back only when there are no safe streams.
     */
    private fun pickFeaturedStream(
        categories: List<XtreamCategory>,
        streams: List<XtreamLiveStream>
    ): XtreamLiveStream? {
        if (streams.isEmpty()) return null

        val safe = streams.filter { !isAdultChannel(it, categories) }
        if (safe.isEmpty()) return null

        // 1) Prefer "nice" categories
        val preferredCatIds = categories
            .filter { c ->
                listOf(
                    "filme", "esporte", "premium", "hd", "destaque",
                ).any { key -> c.categoryName.contains(key, ignoreCase = true) }
            }
            .map { it.categoryId }
            .toSet()

        // Preferred candidates must also have a logo. The "hd" key matches any category name
        // containing those letters, such as names with "FHD".
        val preferred = if (preferredCatIds.isNotEmpty()) {
            safe.filter { it.categoryId in preferredCatIds && !it.streamIcon.isNullOrBlank() }
        } else emptyList()

        if (preferred.isNotEmpty()) {
            return preferred.random()
        }

        // 2) Fallback: pick anyway
        return safe
            .filter { !it.streamIcon.isNullOrBlank() }
            .ifEmpty { safe }
            .random()
    }

    /**
     * Either check is enough. The stream name is checked first; if the stream's category id is not
     * in the list, only the name check applies.
     */
    private fun isAdultChannel(
        stream: XtreamLiveStream,
        categories: List<XtreamCategory>
    ): Boolean {
        val adultKeywordsInStreamName = listOf(
            "xxx", "+18", "18+", "adulto", "adult",
            "erotic", "erótic", "sexy", "playboy",
            "private", "venus", "brazzers", "naughty"
        )
        val adultKeywordsInCategory = listOf(
            "adult", "+18", "18+", "xxx",
            "erotic", "erótic", "porn", "adulto",
            "+ 18"
        )

        val nameLower = stream.name.lowercase()
        if (adultKeywordsInStreamName.any { nameLower.contains(it) }) return true

        val category = categories.find { it.categoryId == stream.categoryId }
        if (category != null) {
            val catLower = category.categoryName.lowercase()
            if (adultKeywordsInCategory.any { catLower.contains(it) }) return true
        }

        return false
    }

    /**
     * The repository logout and the coordinator reset both finish before the signal is emitted, so
     * whatever reacts to the signal sees cleared state.
     */
    private fun logout() {
        viewModelScope.launch {
            loginRepository.logout()
            catalogCoordinator.reset()
            _logoutSignal.emit(Unit)
        }
    }
}
