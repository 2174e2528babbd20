/*
 * Declares the Xtream panel endpoints as Retrofit suspend calls. Each method takes the complete
 * endpoint URL through @Url; because that URL is absolute, Retrofit sends the request there and
 * ignores the base URL of the instance that created the interface. Every call sends username and
 * password as query parameters. Most calls hit the same endpoint and differ only in the action
 * value, which a default argument supplies, so callers normally leave it out. JSON replies are
 * decoded into the model classes by the instance's converter; the playlist call instead returns
 * the raw body.
 */
package com.pelmetix.xcore.data.api

import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.model.XtreamLoginResponse
import com.pelmetix.xcore.data.model.XtreamMovie
import com.pelmetix.xcore.data.model.XtreamSeries
import com.pelmetix.xcore.data.model.XtreamSeriesInfoResponse
import com.pelmetix.xcore.data.model.XtreamShortEpgResponse
import com.pelmetix.xcore.data.model.XtreamVodInfo
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * API Xtream do painel. A URL do painel só é conhecida após o login, então cada chamada recebe
 * a URL completa (`.../player_api.php` ou `.../get.php`, ver [com.pelmetix.xcore.util.UrlBuilder]).
 */
interface XtreamApi {

    /**
     * Sends no action parameter, so the query carries only the credentials, and the reply is
     * decoded into XtreamLoginResponse.
     */
    @GET
    suspend fun login(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
    ): XtreamLoginResponse

    /**
     * Passing another action overrides the default and changes what the panel lists, but the reply
     * is still decoded as List<XtreamCategory>.
     */
    @GET
    suspend fun getLiveCategories(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_categories",
    ): List<XtreamCategory>

    @GET
    suspend fun getLiveStreams(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_streams",
    ): List<XtreamLiveStream>

    @GET
    suspend fun getVodCategories(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_categories",
    ): List<XtreamCategory>

    /**
     * category_id is required here. Retrofit leaves out only null query values, so an empty string
     * is still sent as an empty category_id.
     */
    @GET
    suspend fun getVodStreams(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") categoryId: String,
        @Query("action") action: String = "get_vod_streams",
    ): List<XtreamMovie>

    /**
     * vod_id is an Int written as decimal text, so 1234 goes out as vod_id=1234.
     */
    @GET
    suspend fun getVodInfo(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int,
        @Query("action") action: String = "get_vod_info",
    ): XtreamVodInfo

    /**
     * The parameter is named baseUrl, but like the other calls it must be the complete endpoint
     * URL.
     */
    @GET
    suspend fun getSeriesCategories(
        @Url baseUrl: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_categories",
    ): List<XtreamCategory>

    /** Sem [category], o painel devolve todas as séries. */
    @GET
    suspend fun getSeries(
        @Url baseUrl: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("category_id") category: String? = null,
        @Query("action") action: String = "get_series",
    ): List<XtreamSeries>

    /**
     * series_id selects one series, and the reply is a single XtreamSeriesInfoResponse rather than
     * a list.
     */
    @GET
    suspend fun getSeriesInfo(
        @Url baseUrl: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: Int,
        @Query("action") action: String = "get_series_info",
    ): XtreamSeriesInfoResponse

    /**
     * limit caps how many listings are requested. The short parameter names dns, usr and pwd still
     * map to the same url, username and password keys as the other calls.
     */
    @GET
    suspend fun getShortEpg(
        @Url dns: String,
        @Query("username") usr: String,
        @Query("password") pwd: String,
        @Query("stream_id") streamId: Int,
        @Query("limit") limit: Int,
        @Query("action") action: String = "get_short_epg",
    ): XtreamShortEpgResponse

    /** Playlist M3U (`get.php`), lida em streaming. */
    @Streaming
    @GET
    suspend fun getM3uPlaylist(
        @Url url: String,
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("type") type: String = "m3u_plus",
        @Query("output") output: String = "ts",
    ): ResponseBody
}
