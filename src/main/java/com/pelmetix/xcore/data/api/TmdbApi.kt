/*
 * Declares two Retrofit search calls, one for movies and one for TV shows. They differ in path,
 * year parameter name and response type.
 */
package com.pelmetix.xcore.data.api

import com.pelmetix.xcore.data.model.TmdbMovieSearchResponse
import com.pelmetix.xcore.data.model.TmdbTvSearchResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface TmdbApi {

    /**
     * A null year is left out of the query. Language defaults to pt-BR, and adult results are
     * excluded unless requested.
     */
    @GET("search/movie")
    suspend fun searchMovie(
        @Query("query") query: String,
        @Query("year") year: Int? = null,
        @Query("language") language: String = "pt-BR",
        @Query("include_adult") includeAdult: Boolean = false,
    ): TmdbMovieSearchResponse

    /**
     * The year filter here applies to the first air date, not a release year.
     */
    @GET("search/tv")
    suspend fun searchTv(
        @Query("query") query: String,
        @Query("first_air_date_year") firstAirDateYear: Int? = null,
        @Query("language") language: String = "pt-BR",
        @Query("include_adult") includeAdult: Boolean = false,
    ): TmdbTvSearchResponse
}
