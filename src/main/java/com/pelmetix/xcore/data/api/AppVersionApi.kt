package com.pelmetix.xcore.data.api

import com.pelmetix.xcore.data.model.AppVersionResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * API para verificar atualizações do app
 */
interface AppVersionApi {
    
    /**
     * Verifica se há uma nova versão disponível
     * @param currentVersionCode Código da versão atual instalada
     * @return Resposta indicando se há atualização e detalhes da versão
     */
    @GET("api/v1/app-version")
    suspend fun getLatestVersion(
        @Query("current_version_code") currentVersionCode: Int
    ): Response<AppVersionResponse>
}
