/*
 * Wires the app's object graph for Koin. Stores are singletons built from the application context.
 * One shared Json feeds every Retrofit converter. Three OkHttpClient variants differ only in their
 * interceptors, and four Retrofit instances, told apart by named qualifiers, create the API
 * interfaces. Repositories get those APIs and stores through get(), and view models are built per
 * owner. Koin resolves definitions lazily, so their order here does not matter, but each get()
 * must match exactly one definition of its type and qualifier.
 */
package com.pelmetix.xcore.di

import com.pelmetix.xcore.data.api.AppVersionApi
import com.pelmetix.xcore.data.api.BrandingApi
import com.pelmetix.xcore.data.api.FootballApi
import com.pelmetix.xcore.data.api.SmartLoggingInterceptor
import com.pelmetix.xcore.data.api.TelemetryApi
import com.pelmetix.xcore.data.api.TelemetryNetworkInterceptor
import com.pelmetix.xcore.data.api.TmdbApi
import com.pelmetix.xcore.data.api.XCoreApi
import com.pelmetix.xcore.data.api.XtreamApi
import com.pelmetix.xcore.data.local.AppVersionStore
import com.pelmetix.xcore.data.local.BrandingStore
import com.pelmetix.xcore.data.local.DebugPreferences
import com.pelmetix.xcore.data.local.DeviceTokenStore
import com.pelmetix.xcore.data.local.FavoritesStore
import com.pelmetix.xcore.data.local.HlsSupportStore
import com.pelmetix.xcore.data.local.LastWatchedChannelStore
import com.pelmetix.xcore.data.local.M3uCache
import com.pelmetix.xcore.data.local.PlaylistCache
import com.pelmetix.xcore.data.local.SearchHistoryStore
import com.pelmetix.xcore.data.local.TelemetryDb
import com.pelmetix.xcore.data.local.TmdbCoverCache
import com.pelmetix.xcore.data.local.TokenStore
import com.pelmetix.xcore.data.local.UpdateCheckPreferences
import com.pelmetix.xcore.data.local.WatchProgressStore
import com.pelmetix.xcore.data.repository.AppUpdateChecker
import com.pelmetix.xcore.data.repository.BrandingRepository
import com.pelmetix.xcore.data.repository.CatalogLoadCoordinator
import com.pelmetix.xcore.data.repository.CurrentPlaylistRepository
import com.pelmetix.xcore.data.repository.EpgRepository
import com.pelmetix.xcore.data.repository.FavoritesRepository
import com.pelmetix.xcore.data.repository.FootballRepository
import com.pelmetix.xcore.data.repository.LiveTvRepository
import com.pelmetix.xcore.data.repository.LoginRepository
import com.pelmetix.xcore.data.repository.MoviesRepository
import com.pelmetix.xcore.data.repository.PlaylistRepository
import com.pelmetix.xcore.data.repository.SeriesRepository
import com.pelmetix.xcore.data.repository.TelemetryClient
import com.pelmetix.xcore.data.repository.TmdbRepository
import com.pelmetix.xcore.data.repository.WatchProgressRepository
import com.pelmetix.xcore.ui.account.AccountViewModel
import com.pelmetix.xcore.ui.channel.ChannelEpgViewModel
import com.pelmetix.xcore.ui.home.HomeViewModel
import com.pelmetix.xcore.ui.login.LoginViewModel
import com.pelmetix.xcore.ui.movies.MovieDetailViewModel
import com.pelmetix.xcore.ui.movies.MoviesViewModel
import com.pelmetix.xcore.ui.player.MoviePlayerViewModel
import com.pelmetix.xcore.ui.search.SearchViewModel
import com.pelmetix.xcore.ui.player.PlayerViewModel
import com.pelmetix.xcore.ui.series.SeriesDetailViewModel
import com.pelmetix.xcore.ui.series.SeriesViewModel
import com.pelmetix.xcore.util.DeviceInfoProvider
import com.pelmetix.xcore.util.DeviceTypeProvider
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import com.pelmetix.xcore.ui.football.FootballViewModel
import com.pelmetix.xcore.ui.start.StartViewModel
import com.pelmetix.xcore.ui.update.AppUpdateViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.viewModel
import org.koin.core.module.dsl.viewModelOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Base URL of each outside server; a system property overrides the default. */
private fun baseUrl(property: String, default: String): String = System.getProperty(property, default)

/**
 * Builds a Retrofit around the given base URL and client, with the shared Json as its JSON
 * converter. Retrofit rejects a base URL whose path does not end in a slash, so any override set
 * through the system properties must keep the trailing slash.
 */
private fun retrofit(baseUrl: String, client: OkHttpClient, json: Json): Retrofit =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

/**
 * A single definition lives as long as the Koin context, while each viewModel definition gives one
 * instance per ViewModelStoreOwner.
 */
val appModule = module {
    // Stores
    single { TokenStore(androidContext()) }
    single { DeviceTokenStore(androidContext()) }
    single { DebugPreferences(androidContext()) }
    single { BrandingStore(androidContext()) }
    single { AppVersionStore(androidContext()) }
    single { UpdateCheckPreferences(androidContext()) }
    single { PlaylistCache(androidContext()) }
    single { M3uCache(androidContext()) }
    single { FavoritesStore(androidContext()) }
    single { LastWatchedChannelStore(androidContext()) }
    single { SearchHistoryStore(androidContext()) }
    single { TmdbCoverCache(androidContext()) }
    single { WatchProgressStore(androidContext()) }
    single { HlsSupportStore(androidContext()) }
    // The database comes from TelemetryDb.getInstance, and the DAO on the next line is taken from
    // that same single instance.
    single { TelemetryDb.getInstance(androidContext()) }
    single { get<TelemetryDb>().telemetryDao() }
    single { DeviceInfoProvider(androidContext()) }
    single { DeviceTypeProvider(androidContext(), get()) }

    // Network
    single {
        // ignoreUnknownKeys lets replies carry fields the models lack. isLenient accepts loose
        // JSON such as unquoted strings. With explicitNulls false, missing nullable fields decode
        // as null and null properties are left out when encoding. coerceInputValues turns a null
        // sent for a non-null field that has a default into that default, so a live stream with
        // "name": null decodes with name "".
        Json {
            ignoreUnknownKeys = true
            isLenient = true
            explicitNulls = false
            coerceInputValues = true
        }
    }
    single { SmartLoggingInterceptor() }
    // Default client, used by the backend, football and tmdb Retrofit instances. Requests pass
    // SmartLoggingInterceptor first, then TelemetryNetworkInterceptor, in the order they are
    // added.
    single {
        OkHttpClient.Builder()
            .addInterceptor(get<SmartLoggingInterceptor>())
            .addInterceptor(TelemetryNetworkInterceptor(get()))
            .build()
    }
    // Client for the telemetry Retrofit. It has the shared logger but no
    // TelemetryNetworkInterceptor, so telemetry uploads do not pass through that interceptor.
    single(named("telemetry")) {
        OkHttpClient.Builder().addInterceptor(get<SmartLoggingInterceptor>()).build()
    }
    // Client requested only by AppUpdateChecker. It has TelemetryNetworkInterceptor but no
    // SmartLoggingInterceptor. Each TelemetryNetworkInterceptor in this module is a separate
    // instance, unlike the one shared logger.
    single(named("download")) {
        OkHttpClient.Builder().addInterceptor(TelemetryNetworkInterceptor(get())).build()
    }
    // The telemetry Retrofit reads the same property and default, so overriding xcore.backend.url
    // moves both.
    single(named("backend")) {
        retrofit(baseUrl("xcore.backend.url", "https://api.xcore.example/"), get(), get())
    }
    // This uses the same qualifier as the telemetry OkHttpClient, but Koin keys definitions by
    // type and qualifier, so the two do not clash. Here get(named("telemetry")) resolves the
    // OkHttpClient because retrofit() expects that type.
    single(named("telemetry")) {
        retrofit(baseUrl("xcore.backend.url", "https://api.xcore.example/"), get(named("telemetry")), get())
    }
    // Falls back to FootballApi.BASE_URL when xcore.football.url is unset.
    single(named("football")) {
        retrofit(baseUrl("xcore.football.url", FootballApi.BASE_URL), get(), get())
    }
    single(named("tmdb")) {
        retrofit(baseUrl("xcore.tmdb.url", "https://api.themoviedb.org/3/"), get(), get())
    }
    single { get<Retrofit>(named("backend")).create(XCoreApi::class.java) }
    single { get<Retrofit>(named("backend")).create(BrandingApi::class.java) }
    single { get<Retrofit>(named("backend")).create(AppVersionApi::class.java) }
    // XtreamApi comes from the backend Retrofit, but its calls pass absolute URLs through @Url, so
    // its requests go to the panel host and not the backend.
    single { get<Retrofit>(named("backend")).create(XtreamApi::class.java) }
    single { get<Retrofit>(named("telemetry")).create(TelemetryApi::class.java) }
    single { get<Retrofit>(named("football")).create(FootballApi::class.java) }
    single { get<Retrofit>(named("tmdb")).create(TmdbApi::class.java) }

    // Repositories and coordinators
    single { TelemetryClient(get(), get(), get(), get()) }
    single { BrandingRepository(get(), get()) }
    single { LoginRepository(get(), get(), get(), get(), get()) }
    // These two take no arguments. As singletons, every consumer shares one instance and therefore
    // one state.
    single { CatalogLoadCoordinator() }
    single { CurrentPlaylistRepository() }
    single { EpgRepository(get(), get(), get()) }
    single { LiveTvRepository(get(), get(), get()) }
    single { MoviesRepository(get(), get(), get(), get()) }
    single { SeriesRepository(get(), get(), get(), get()) }
    single { PlaylistRepository(get(), get(), get()) }
    single { FavoritesRepository(get()) }
    single { FootballRepository(get()) }
    single { TmdbRepository(get(), get()) }
    single { WatchProgressRepository(get()) }
    // The download client is requested by qualifier here only; the other arguments resolve the
    // default definitions.
    single { AppUpdateChecker(androidContext(), get(), get(named("download")), get()) }

    // ViewModels

    // ui/login
    viewModel { LoginViewModel(get()) }

    // ui/home
    viewModel { HomeViewModel(get(), get(), get(), get(), get(), get(), get()) }

    // ui/channel
    viewModel { ChannelEpgViewModel(get()) }

    // ui/movies
    viewModel { MoviesViewModel(get(), get(), get(), get()) }
    viewModel { MovieDetailViewModel(get(), get(), get()) }
    // ui/start
    viewModelOf(::StartViewModel)

    // ui/football
    viewModel {
        // The repository is resolved once, when the view model is built. The lambda calls
        // getStreams on it each time FootballViewModel invokes it.
        val liveTvRepository = get<LiveTvRepository>()
        FootballViewModel(get()) { liveTvRepository.getStreams() }
    }
    // ui/player
    viewModel { PlayerViewModel(get(), get(), get(), get()) }
    viewModel { MoviePlayerViewModel(get(), get(), get()) }
    // ui/series
    viewModel { SeriesViewModel(get(), get(), get()) }
    viewModel { SeriesDetailViewModel(get(), get(), get()) }

    // ui/search, ui/account, ui/update
    viewModel { SearchViewModel(get(), get(), get(), get()) }
    viewModel { AccountViewModel(get(), get(), get()) }
    // Receives the Application itself through androidApplication(), not a plain Context.
    viewModel { AppUpdateViewModel(androidApplication(), get()) }
}
