/*
 * Exercises the repositories end to end against stub servers, reading the requests the servers
 * recorded to check what was sent. Each test takes its singletons from the global Koin and stops
 * it afterwards. The stub servers start once for the class and keep their recordings, so checks
 * look for the last or any matching request instead of counting from zero. Tests that need a
 * logged-in panel store credentials first, and writes that land asynchronously are awaited by
 * polling with short delays.
 */
package com.pelmetix.xcore.data

import com.pelmetix.xcore.data.local.DeviceTokenStore
import com.pelmetix.xcore.data.local.PlaylistCache
import com.pelmetix.xcore.data.local.TelemetryDao
import com.pelmetix.xcore.football.panelWith
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonPrimitive
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.model.AccountStatus
import com.pelmetix.xcore.data.repository.AccountStatusException
import com.pelmetix.xcore.data.repository.AppUpdateChecker
import com.pelmetix.xcore.data.repository.AppUpdateState
import com.pelmetix.xcore.data.repository.BrandingRepository
import com.pelmetix.xcore.data.repository.CatalogLoadCoordinator
import com.pelmetix.xcore.data.repository.DeviceRegistrationException
import com.pelmetix.xcore.data.repository.EpgRepository
import com.pelmetix.xcore.data.repository.FootballRepository
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.LoginRepository
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.PlaylistRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.data.repository.TelemetryClient
import com.pelmetix.xcore.data.repository.TmdbRepository
import com.pelmetix.xcore.stubs.StubServer
import com.pelmetix.xcore.stubs.Stubs
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.LocalTime

@RunWith(RobolectricTestRunner::class)
class RepositoriesWithStubsTest {

    companion object {
        @BeforeClass @JvmStatic fun stubs() { Stubs.start() }
    }

    /**
     * Looks up the current global Koin on each call, since Koin is stopped after every test.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /**
     * The stub panel address without its trailing slash, the form the expected stream URLs are
     * built on.
     */
    private val panel get() = Stubs.xtream.url.trimEnd('/')

    @After
    fun tearDown() = stopKoin()

    /**
     * Returns the exception login threw. The !! fails the test if login succeeds.
     */
    private fun loginFailure(user: String, pass: String, code: String): Throwable = runBlocking {
        runCatching { get<LoginRepository>().login(user, pass, code) }.exceptionOrNull()!!
    }

    private fun loggedIn() = runBlocking { get<TokenStore>().saveCredentials("demo", "demo1234", panel) }

    @Test
    fun loginWithGoodCodeAndActiveAccountStopsAtDeviceLicence() = runBlocking {
        // The code is accepted and the account is active, yet the backend refuses the device
        // licence. The licence request carries the code, and no credentials are kept after the
        // failure.
        get<TokenStore>().clearCredentials()
        val e = loginFailure("demo", "demo1234", "12345678")
        assertTrue(e is DeviceRegistrationException.LimitReached)
        assertEquals("Limite de dispositivos atingido. Contate o suporte para liberar.", e.message)
        val licence = Stubs.backend.received("/api/v1/auth/dns-login").last().body.jsonObject
        assertEquals("12345678", licence["code"]!!.jsonPrimitive.content)
        assertFalse(get<TokenStore>().isLoggedIn())
        assertNull(get<TokenStore>().getCredentials())
    }

    @Test
    fun loginRefusesBadCodesAndExpiredAccount() {
        val calls = Stubs.backend.requestCount
        assertEquals("Código inválido. Deve ter 8 dígitos.", loginFailure("demo", "demo1234", "1234567").message)
        // A seven-digit code is refused before any request goes out, so the backend's request
        // count does not change.
        assertEquals(calls, Stubs.backend.requestCount)
        // An eight-digit code the backend does not know gets its own message. An expired panel
        // account fails with an AccountStatusException carrying EXPIRED.
        assertEquals("Código inválido. Verifique e tente novamente.", loginFailure("demo", "demo1234", "99999999").message)
        assertEquals(AccountStatus.EXPIRED, (loginFailure("vencido", "vencido1234", "12345678") as AccountStatusException).status)
    }

    @Test
    fun catalogueEpgAndPlaylistComeFromThePanel() = runBlocking {
        loggedIn()
        val live = get<LiveTvRepository>()
        assertEquals(listOf("Canais | Esportes", "Canais | Notícias", "TV | Filmes HD"), live.getCategories().map { it.categoryName })
        assertEquals(6, live.getStreams().size)
        get<CatalogLoadCoordinator>().markChannelsReady()
        val movies = get<MoviesRepository>()
        assertEquals(listOf("Filme Caseiro Sem Cadastro", "Estreia da Semana"), movies.getMovies("11").map { it.name })
        assertEquals("Ficção científica", movies.getMovieInfo(201).info?.genre)
        val series = get<SeriesRepository>()
        assertEquals(3, series.getSeries().size)
        assertEquals("Grilled", get<SeriesRepository>().getSeriesInfo(301).episodesBySeason[2]?.last()?.title)
        val titles = listOf("Seleção SporTV", "Futebol ao Vivo", "SporTV News")
        val epg = get<EpgRepository>().getChannelEpg(101)
        // The stub guide rotates three titles by the hour, so the current one is at index hour mod
        // 3 and the next one follows it. At 14h, for example, index 2 is current and index 0 is
        // next.
        assertEquals(titles[LocalTime.now().hour % 3], epg.current?.title)
        assertEquals(titles[(LocalTime.now().hour + 1) % 3], epg.next?.title)
        // A caller cancelled while the guide is on its way caches nothing: the next call fetches it.
        Stubs.xtream.delayMs = 2_000
        // The 2-second stub delay outlasts the 500 ms timeout, so this call is cancelled. The
        // delay is reset in finally so later calls are not slowed.
        try { withTimeoutOrNull(500) { get<EpgRepository>().getChannelEpg(102) } } finally { Stubs.xtream.delayMs = 0 }
        val premiere = listOf("Premiere Futebol", "Pré-Jogo", "Pós-Jogo")
        assertEquals(premiere[LocalTime.now().hour % 3], get<EpgRepository>().getChannelEpg(102).current?.title)
        val playlist = get<PlaylistRepository>()
        playlist.ensureLoaded()
        // A stream URL is the stored panel, then the live path, the username, the password and the
        // stream id.
        assertEquals("$panel/live/demo/demo1234/104.m3u8", playlist.getStreamUrlByName("Globo SP HD"))
    }

    @Test
    fun footballTmdbAndBrandingComeFromTheirServers() = runBlocking {
        val today = LocalDate.now().toString()
        val matches = get<FootballRepository>().loadMatches()
        // The ids are sorted, so the order the matches come back in does not matter.
        assertEquals(listOf(9001L, 9002L, 9003L), matches.map { it.id }.sorted())
        // A live match on today's date is labelled with its elapsed minute.
        assertEquals("AO VIVO 45'", matches.first { it.date == today && it.isLive }.timeLabel)
        val tmdb = get<TmdbRepository>()
        assertEquals("https://image.tmdb.org/t/p/w342/matrix-poster.jpg", tmdb.getMovieImages(201, "Matrix (1999)")?.posterUrl)
        // A title unknown to the stub image search gives null.
        assertNull(tmdb.getMovieImages(204, "Filme Caseiro Sem Cadastro"))
        // A pt-BR synopsis without images stays when the fallback searches find nothing.
        assertEquals("Uma cidade guarda um segredo antigo.", tmdb.getMovieImages(205, "Cidade: Origem (2021)")?.overview)
        assertEquals("Uma vila muda com a chegada do trem.", tmdb.getSeriesImages(305, "Vila: Trilhos (2019)")?.overview)
        val branding = get<BrandingRepository>()
        // refresh with a code replaces the branding flow's value with the client name and colour
        // the stub backend returns.
        branding.refresh("12345678")
        assertEquals("Demo TV", branding.branding.value.clientName)
        assertEquals("#2E7D32", branding.branding.value.primaryColorHex)
    }

    @Test
    fun updateCheckerDownloadsTheNewerApk() = runBlocking {
        val checker = get<AppUpdateChecker>()
        // The stub reports version 16, so an update is found and the state becomes Available.
        assertTrue(checker.checkForUpdate())
        val available = checker.state.value as AppUpdateState.Available
        assertEquals(16, available.info.versionCode)
        checker.downloadUpdate(available.info)
        val ready = checker.state.value as AppUpdateState.ReadyToInstall
        // The downloaded file must match the stub's APK byte for byte.
        assertArrayEquals(StubServer.dataFile("files/xcore-v1.15.apk").readBytes(), ready.apkFile.readBytes())

        // Cancelling a running download stops it: it never turns ReadyToInstall.
        val download = launch(Dispatchers.IO) { checker.downloadUpdate(available.info) }
        // Polls until the download is running, so the cancel lands during the download and not
        // before it starts.
        while (checker.state.value !is AppUpdateState.Downloading) delay(1)
        checker.cancelDownload()
        download.join()
        assertEquals(AppUpdateState.Idle, checker.state.value)
    }

    @Test
    fun refreshThatLosesThePanelKeepsTheCachedSeriesAndMovies() = runBlocking {
        loggedIn()
        get<CatalogLoadCoordinator>().markChannelsReady()
        val series = get<SeriesRepository>()
        val movies = get<MoviesRepository>()
        // Both caches are filled first. The cache writes may land after refreshIfNeeded returns,
        // so the test polls up to 50 times, 100 ms apart, for three series and any movies.
        movies.refreshIfNeeded(forceRefresh = true)
        series.refreshIfNeeded(forceRefresh = true)
        val cache = get<PlaylistCache>()
        repeat(50) { if (cache.readSeries()?.items?.size != 3 || cache.readMovies() == null) delay(100) }
        val moviesCached = cache.readMovies()!!.items.size

        // The categories still come, but every series and movie list fails.
        val broken = panelWith("series" to { listOf(JsonPrimitive(0)) }, "vod_streams" to { listOf(JsonPrimitive(0)) })
        // Pointing the stored credentials at the broken panel makes the next refresh use it.
        get<TokenStore>().saveCredentials("demo", "demo1234", broken.trimEnd('/'))
        assertTrue(runCatching { movies.refreshIfNeeded(forceRefresh = true) }.isFailure)
        assertTrue(runCatching { series.refreshIfNeeded(forceRefresh = true) }.isFailure)
        // Waits a second, so any late cache write would already have landed before the counts are
        // compared.
        delay(1_000)
        assertEquals(3, cache.readSeries()?.items?.size)
        assertEquals(moviesCached, cache.readMovies()?.items?.size)
    }

    @Test
    fun telemetrySendsEventsLogsAndHeartbeatsWithTheDeviceToken() = runBlocking {
        // Stores a device token, so every telemetry request can be checked for it as a bearer
        // token.
        get<DeviceTokenStore>().save("dev-token-demo-1", 7L)
        val telemetry = get<TelemetryClient>()
        telemetry.event("logout")
        // Returns the first batch sent to path whose array under key holds an item that passes
        // match.
        fun sent(path: String, key: String, match: (kotlinx.serialization.json.JsonObject) -> Boolean) =
            Stubs.backend.received(path).firstOrNull { batch -> batch.body.jsonObject[key]!!.jsonArray.any { match(it.jsonObject) } }
        fun logout() = sent("/api/v1/events", "events") { it["event_type"]!!.jsonPrimitive.content == "logout" }
        // Flushes, then waits up to 50 tries for the logout event to reach the backend.
        repeat(50) { if (logout() == null) { telemetry.flushEvents(); delay(100) } }
        assertEquals("Bearer dev-token-demo-1", logout()?.authorization)

        // A refused panel call goes out as an error log at once, its secrets masked.
        val refused = Stubs.xtream.url + "player_api.php?username=demo&password=errada&action=get_live_streams"
        // The wrong password makes the stub panel answer 401. The call goes through the app's
        // OkHttpClient, which produces the error log.
        get<okhttp3.OkHttpClient>().newCall(okhttp3.Request.Builder().url(refused).build()).execute().close()
        fun failure() = sent("/api/v1/logs", "logs") { it["message"]!!.jsonPrimitive.content == "HTTP 401 GET /player_api.php" }
        repeat(50) { if (failure() == null) delay(100) }
        val url = failure()!!.body.toString()
        // The username and password in the logged query are replaced by asterisks, while the
        // action stays readable.
        assertTrue(url.contains("username=***&password=***&action=get_live_streams"))
        assertFalse(url.contains("errada"))

        // Two flushes at once send each queued event once.
        val dao = get<TelemetryDao>()
        // Drains events left from earlier steps, so the five below are the only ones queued.
        repeat(50) { if (dao.countByKind(TelemetryClient.KIND_EVENT) > 0) { telemetry.flushEvents(); delay(100) } }
        repeat(5) { telemetry.event("flush_twice") }
        // Waits until all five are stored before the two flushes race.
        repeat(50) { if (dao.countByKind(TelemetryClient.KIND_EVENT) < 5) delay(50) }
        coroutineScope { repeat(2) { launch(Dispatchers.IO) { telemetry.flushEvents() } } }
        val flushed = Stubs.backend.received("/api/v1/events").sumOf { batch ->
            batch.body.jsonObject["events"]!!.jsonArray.count { it.jsonObject["event_type"]!!.jsonPrimitive.content == "flush_twice" }
        }
        // Counts across every batch received. Exactly 5 means no event was sent twice and none was
        // lost.
        assertEquals(5, flushed)

        // A crash is stored and sent before crash() returns, as the process ends right after.
        telemetry.crash(IllegalStateException("crash-now"))
        // Checked right after crash returns, with no polling.
        assertTrue(sent("/api/v1/logs", "logs") { it["message"]!!.jsonPrimitive.content == "crash-now" } != null)

        val beats = Stubs.backend.received("/api/v1/heartbeat").size
        // Restarting telemetry sends a heartbeat. The test waits until the count grows past the
        // one taken before the restart.
        telemetry.stop()
        telemetry.start()
        repeat(50) { if (Stubs.backend.received("/api/v1/heartbeat").size == beats) delay(100) }
        assertEquals("Bearer dev-token-demo-1", Stubs.backend.received("/api/v1/heartbeat").last().authorization)
    }
}
