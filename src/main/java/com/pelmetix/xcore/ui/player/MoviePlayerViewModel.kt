package com.pelmetix.xcore.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelmetix.xcore.data.model.WatchProgress
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.data.repository.SessionExpiredException
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * ViewModel do player de filmes e episódios.
 *
 * Responsabilidades:
 *   • Montar a URL de stream a partir do repositório.
 *   • Expor estado via StateFlow.
 *   • Salvar progresso de reprodução a cada [SAVE_THROTTLE_MS].
 *
 * Compatível com filmes (loadMovie) e episódios de série (setEpisodeContext + setupCustomUrlIfNeeded).
 * Implementa auto-play do próximo episódio via [onPlaybackEnded].
 *
 * Ciclo de vida:
 *   1. loadMovie(id, title) → busca info da API e monta a URL.
 *   2. onDurationKnown(durationMs) → informa a duração total e marca o estado como pronto.
 *   3. onPositionUpdate(positionMs) → salva progresso (sem frequência excessiva).
 *   4. onLeavingPlayer() → força salvamento imediato (ao sair da tela).
 *   5. onPlaybackEnded() → decide auto-play com countdown para o próximo episódio.
 */
class MoviePlayerViewModel(
    private val moviesRepository: MoviesRepository,
    private val watchProgressRepository: WatchProgressRepository,
    private val seriesRepository: SeriesRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(MoviePlayerState())
    val state: StateFlow<MoviePlayerState> = _state.asStateFlow()

    // ── Metadados do filme/episódio em reprodução ─────────────────────────────

    private var currentMovieId     = -1
    private var currentSeriesId:    Int?  = null
    private var currentSeriesName:  String? = null
    private var currentSeason:      Int?  = null
    private var currentEpisodeNum:  Int?  = null
    private var currentTitle       = ""
    private var currentPoster:      String? = null
    private var currentExt:         String? = null
    /** Último timestamp em que o progresso foi persistido. */
    private var lastSaveMs          = 0L

    /** Intervalo mínimo entre saves de progresso (5 segundos). */
    private val SAVE_THROTTLE_MS = 5_000L

    // ── URL já resolvida para episódios (não passa pela API de movie info) ────

    private var customStreamUrl: String? = null

    // ── Auto-play da série ────────────────────────────────────────────────────

    /** True quando o player está reproduzindo um episódio de série. */
    private var isEpisodeMode = false
    private var playlist: List<EpisodePlayerBridge.EpisodeRef> = emptyList()
    private var currentIndex = -1

    // ──────────────────────────────────────────────────────────────────────────
    // Setup de episódio
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Configura o ViewModel para reprodução de episódio de série.
     * Deve ser chamado antes de [loadMovie].
     * [playlist] deve ser a lista completa de episódios da temporada para auto-play.
     */
    fun setEpisodeContext(
        seriesId: Int,
        seriesName: String,
        episodeNum: Int,
        seasonNum: Int,
        containerExtension: String?,
        episodeThumbnail: String?,
        playlist: List<EpisodePlayerBridge.EpisodeRef> = emptyList(),
    ) {
        // Nothing in this class sets this back to false, so the instance stays in episode mode.
        isEpisodeMode      = true
        currentSeriesId    = seriesId
        currentSeriesName  = seriesName
        currentEpisodeNum  = episodeNum
        currentSeason      = seasonNum
        currentExt         = containerExtension
        currentPoster      = episodeThumbnail
        this.playlist      = playlist
    }

    /**
     * Se [url] não for nulo/vazio, usa-o diretamente em [loadMovie] sem chamar
     * a API de movie info. Usado para reprodução de episódios.
     */
    fun setupCustomUrlIfNeeded(url: String?) {
        // A blank or null url keeps any value set earlier instead of clearing it.
        if (!url.isNullOrBlank()) customStreamUrl = url
    }

    // ── Auto-play ─────────────────────────────────────────────────────────────

    fun hasNext(): Boolean = isEpisodeMode && currentIndex in 0 until playlist.size - 1
    fun hasPrevious(): Boolean = isEpisodeMode && currentIndex > 0

    fun getNextEpisode(): EpisodePlayerBridge.EpisodeRef? =
        if (hasNext()) playlist[currentIndex + 1] else null

    fun getPreviousEpisode(): EpisodePlayerBridge.EpisodeRef? =
        if (hasPrevious()) playlist[currentIndex - 1] else null

    /**
     * Inicia a reprodução de um episódio da playlist.
     * Salva o progresso do vídeo atual, busca a URL do novo episódio e
     * consulta o progresso salvo para retomar de onde parou.
     */
    fun playEpisode(ep: EpisodePlayerBridge.EpisodeRef) {
        // Save before touching any state, so the outgoing item is written with its own id,
        // position and duration.
        saveProgressNow()
        // Clearing the countdown here also stops a running auto-play coroutine, which exits once
        // it sees null.
        _state.update { it.copy(autoPlayCountdownSec = null, nextEpisode = null) }
        viewModelScope.launch {
            try {
                val url = seriesRepository.buildEpisodeStreamUrl(
                    episodeId          = ep.episodeId,
                    containerExtension = ep.containerExtension,
                )
                // Verifica se o episódio já tem progresso salvo (episódios concluídos recomeçam do início)
                val savedProgress = watchProgressRepository.getProgress(ep.episodeId)?.let {
                    // A finished episode starts again from 0 instead of at its end.
                    if (it.isFinished) null else it
                }
                val startMs = savedProgress?.positionMs ?: 0L

                // Metadata changes only after the URL is built and the saved progress is read, with
                // no suspension until the id and title below, so a save meanwhile writes the
                // outgoing episode whole. On failure the previous episode's fields and stream stay
                // in place, and only errorMessage is set.
                currentPoster     = ep.thumbnail
                currentExt        = ep.containerExtension
                currentEpisodeNum = ep.episodeNum
                currentSeason     = ep.seasonNum
                customStreamUrl   = url

                // Gives -1 when ep is not in the playlist, which turns off hasNext and
                // hasPrevious.
                currentIndex = playlist.indexOfFirst { it.episodeId == ep.episodeId }
                _state.update {
                    it.copy(
                        isLoading         = false,
                        title             = ep.title,
                        streamUrl         = url,
                        error             = null,
                        isReady           = false,
                        currentPositionMs = 0L,
                        durationMs        = 0L,
                        initialPositionMs = startMs,   // ← passa a posição inicial
                    )
                }
                currentMovieId = ep.episodeId
                currentTitle   = ep.title
                android.util.Log.d("XCORE_PROGRESS",
                    "🎬 playEpisode: id=${ep.episodeId}, " +
                    "title='${ep.title}', index=$currentIndex, " +
                    "initialPos=${startMs/1000}s")
            } catch (e: Exception) {
                _state.update { it.copy(error = "Falha ao trocar episódio: ${e.message ?: "desconhecido"}") }
            }
        }
    }

    fun playNext() {
        getNextEpisode()?.let { playEpisode(it) }
    }

    fun playPrevious() {
        getPreviousEpisode()?.let { playEpisode(it) }
    }

    fun cancelAutoPlay() {
        _state.update { it.copy(autoPlayCountdownSec = null, nextEpisode = null) }
    }

    fun playNextNow() {
        playNext()
    }

    // ── Ciclo de vida do vídeo ────────────────────────────────────────────────

    /**
     * Carrega a URL do filme/episódio e inicia reprodução.
     * [initialPositionMs] permite retomar a partir de uma posição exata.
     */
    fun loadMovie(movieId: Int, title: String, initialPositionMs: Long = 0L) {
        currentMovieId = movieId
        currentTitle   = title

        // Assegura que currentIndex esteja correto com base no movieId (streamId do episódio)
        if (isEpisodeMode && playlist.isNotEmpty()) {
            // Recomputed from movieId, so the auto-play index is -1 when the id is not in the
            // playlist.
            currentIndex = playlist.indexOfFirst { it.episodeId == movieId }
        }

        android.util.Log.d("XCORE_PROGRESS",
            "🎬 loadMovie [${if (isEpisodeMode) "EPISODIO" else "FILME"}]: id=$movieId, " +
            "title='$title', initialPos=${initialPositionMs/1000}s, idxPlaylist=$currentIndex")

        viewModelScope.launch {
            // Entra em carregamento com o título e a posição inicial solicitada
            _state.update { it.copy(isLoading = true, title = title, initialPositionMs = initialPositionMs) }
            try {
                // Se customStreamUrl foi configurada (episódio), usa-a diretamente — sem API
                val url = customStreamUrl
                // Once set, customStreamUrl is never cleared in this class. Every later loadMovie
                // skips the API and reuses it.
                if (url != null) {
                    _state.update { it.copy(isLoading = false, streamUrl = url, error = null) }
                    return@launch
                }

                // Caso contrário, busca a URL do filme via API
                val info = moviesRepository.getMovieInfo(movieId)
                // Falls back to "mp4" when the API gives no container extension.
                val ext  = info.movieData?.containerExtension ?: "mp4"
                currentExt    = ext
                currentPoster = info.info?.movieImage

                // A null URL is treated as an expired session and handled by the first catch
                // below.
                val streamUrl = moviesRepository.buildStreamUrl(movieId, ext)
                    ?: throw SessionExpiredException("Sessão expirada. Faça login novamente.")

                _state.update {
                    it.copy(isLoading = false, streamUrl = streamUrl, error = null)
                }
            } catch (_: SessionExpiredException) {
                _state.update {
                    it.copy(
                        isLoading    = false,
                        error        = "Sessão expirada. Faça login novamente.",
                    )
                }
            } catch (e: HttpException) {
                _state.update {
                    it.copy(
                        isLoading    = false,
                        error        = "Erro ao buscar conteúdo (${e.code()}).",
                    )
                }
            } catch (_: IOException) {
                _state.update {
                    it.copy(
                        isLoading    = false,
                        error        = "Sem conexão. Verifique sua internet.",
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isLoading    = false,
                        error        = "Erro: ${e.message ?: "desconhecido"}",
                    )
                }
            }
        }
    }

    // ── Callbacks do player ───────────────────────────────────────────────────

    /**
     * Chamado quando o player conhece a duração total.
     * Marca o estado como pronto e guarda a duração.
     *
     * NÃO restaura a posição aqui — apenas informa ao estado que está pronto.
     */
    fun onDurationKnown(durationMs: Long) {
        // Besides marking the state ready, a positive durationMs is what allows progress to be
        // saved.
        _state.update { it.copy(isReady = true, durationMs = durationMs) }
    }

    /**
     * Chamado a cada atualização de posição do player.
     *
     * 1. Atualiza `currentPositionMs` no estado.
     * 2. Persiste progresso a cada `SAVE_THROTTLE_MS` ms (throttled, async).
     */
    fun onPositionUpdate(positionMs: Long) {
        _state.update { it.copy(currentPositionMs = positionMs) }
        saveProgressIfDue(positionMs)
    }

    /**
     * Sincroniza o estado de reprodução com o player.
     *
     * Ao pausar (`isPlaying == false`) salvamos imediatamente para não perder
     * o ponto de pausa.
     */
    fun onPlayingChanged(isPlaying: Boolean) {
        _state.update { it.copy(isPlaying = isPlaying) }
        // Pausing saves at once, bypassing the throttle.
        if (!isPlaying) saveProgressNow()
    }

    /**
     * Chamado quando a reprodução termina.
     * Persiste o progresso final e dispara auto-play do próximo episódio se disponível,
     * com uma contagem regressiva que pode ser cancelada por [cancelAutoPlay].
     */
    fun onPlaybackEnded() {
        // The final position is saved before the countdown starts, while the ended item is still
        // current.
        saveProgressNow()
        if (isEpisodeMode && hasNext()) {
            getNextEpisode()?.let { next ->
                _state.update { it.copy(autoPlayCountdownSec = 3, nextEpisode = next) }
                viewModelScope.launch {
                    var remaining = 2
                    // The countdown shows 3 at once, then 2, 1 and 0 one second apart, and plays
                    // the next episode one second after 0, about 4 s in all. Setting
                    // autoPlayCountdownSec to null (cancelAutoPlay or playEpisode) is the only way
                    // to stop it, so each step checks for null after waking.
                    while (remaining >= 0) {
                        kotlinx.coroutines.delay(1000L)
                        if (_state.value.autoPlayCountdownSec == null) return@launch
                        _state.update { it.copy(autoPlayCountdownSec = remaining) }
                        remaining--
                    }
                    // This final wait gives the 0 a full second on screen, and the check below
                    // still catches a cancel made during it.
                    kotlinx.coroutines.delay(1000L)
                    if (_state.value.autoPlayCountdownSec != null) playNext()
                }
            }
        }
    }

    /**
     * Força o salvamento imediato do progresso ao sair do player,
     * usando a última posição conhecida.
     */
    fun onLeavingPlayer() {
        saveProgressNow()
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Persistência de progresso
    // ──────────────────────────────────────────────────────────────────────────

    /**
     * Persiste o progresso apenas se passou [SAVE_THROTTLE_MS] desde o último save.
     * Atualiza [lastSaveMs] imediatamente (antes do write assíncrono) para evitar
     * múltiplos disparos enquanto a coroutine não completou.
     */
    private fun saveProgressIfDue(positionMs: Long) {
        val now = System.currentTimeMillis()
        // lastSaveMs starts at 0, so the first position update saves at once. saveProgressNow also
        // resets the window, so after a pause the next periodic save comes at least 5 s later.
        if (now - lastSaveMs < SAVE_THROTTLE_MS) return
        lastSaveMs = now
        persistProgress(positionMs)
    }

    /**
     * Persiste imediatamente, ignorando o throttle.
     * Lê a posição de `_state.value.currentPositionMs`, alimentado pelos
     * updates de posição do player.
     */
    private fun saveProgressNow() {
        lastSaveMs = System.currentTimeMillis()
        persistProgress(_state.value.currentPositionMs)
    }

    /**
     * Grava o progresso atual. Só grava quando há um item carregado e a duração
     * já é conhecida. Lida com dois fluxos:
     *  - **Filme**: grava sem campos de série.
     *  - **Episódio**: grava também série, temporada e número do episódio.
     */
    private fun persistProgress(positionMs: Long) {
        // Nothing is saved until an id is set (the -1 sentinel) and the duration is known.
        // Progress reported before onDurationKnown is dropped, and after playEpisode resets
        // durationMs to 0, saves wait for the new duration.
        if (currentMovieId < 0) return
        val durationMs = _state.value.durationMs
        if (durationMs <= 0L) return
        // positionMs and durationMs are captured before the launch, while the id, title and series
        // fields are read when the coroutine runs.
        viewModelScope.launch {
            val timestamp = System.currentTimeMillis()

            // An episode record needs all four series fields. If any is null, even episode mode
            // saves a plain movie-shaped record.
            val progress = if (isEpisodeMode && currentSeriesId != null && currentSeriesName != null
                && currentEpisodeNum != null && currentSeason != null) {
                WatchProgress(
                    movieId           = currentMovieId,
                    title             = currentTitle,
                    streamIcon        = currentPoster,
                    containerExtension = currentExt,
                    positionMs        = positionMs,
                    durationMs        = durationMs,
                    updatedAt         = timestamp,
                    isEpisode         = true,
                    seriesId          = currentSeriesId,
                    seriesName        = currentSeriesName,
                    episodeNum        = currentEpisodeNum,
                    seasonNum         = currentSeason,
                )
            } else {
                WatchProgress(
                    movieId           = currentMovieId,
                    title             = currentTitle,
                    streamIcon        = currentPoster,
                    containerExtension = currentExt,
                    positionMs        = positionMs,
                    durationMs        = durationMs,
                    updatedAt         = timestamp,
                )
            }

            android.util.Log.d("XCORE_PROGRESS",
                "💾 ${if (isEpisodeMode) "[EP]" else "[FILME]"}: id=${progress.movieId}, " +
                "%=${(progress.progressFraction * 100).toInt()}, finished=${progress.isFinished}")

            watchProgressRepository.saveProgress(progress)
        }
    }
}
