package com.pelmetix.xcore.ui.refresh

/**
 * Etapa individual de um fluxo de refresh.
 *
 * @param label  Mensagem exibida enquanto esta etapa executa.
 * @param action Bloco suspensivo que faz o sync. Pode lançar exceção para abortar o fluxo.
 */
data class RefreshStep(
    val label: String,
    val action: suspend () -> Unit,
)
