package com.pelmetix.xcore.data.api

import com.pelmetix.xcore.data.model.FootballApiResponse
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * API de Futebol (Placar / Agenda / Próximas)
 * Endpoint: api.php
 */
interface FootballApi {

    companion object {
        /**
         * Retrofit requires a base URL ending in "/", and "api.php" resolves relative to it.
         */
        const val BASE_URL = "https://sports-api.example/"

        // Token de acesso padrão.
        const val DEFAULT_TOKEN = "YOUR_FOOTBALL_API_TOKEN"
    }

    /**
     * Busca as partidas (matches) atualmente disponíveis.
     * @param token Token de acesso.
     */
    @GET("api.php")
    suspend fun getMatches(
        @Query("token") token: String = DEFAULT_TOKEN
    ): FootballApiResponse
}
