package com.pelmetix.xcore.data.model

/**
 * Estado de EPG de um canal.
 * 
 * @property current Programa atual (null se não disponível)
 * @property next Próximo programa (null se não disponível)
 * @property isLoading true se dados estão sendo carregados
 * @property hasData false se EPG retornou vazio
 */
data class ChannelEpg(
    val current: EpgProgram? = null,
    val next: EpgProgram? = null,
    val isLoading: Boolean = false,
    val hasData: Boolean = true
) {
    companion object {
        /**
         * Loading keeps hasData true, so a fetch in progress is not shown as empty.
         */
        val loading = ChannelEpg(isLoading = true, hasData = true)
        /**
         * Empty marks a finished fetch that returned no programs.
         */
        val empty = ChannelEpg(isLoading = false, hasData = false)
    }
}
