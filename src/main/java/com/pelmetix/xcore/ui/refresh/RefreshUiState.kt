package com.pelmetix.xcore.ui.refresh

/**
 * Estado imutável exposto pelo [RefreshViewModel].
 *
 * @param status       Fase atual do ciclo de refresh.
 * @param currentLabel Rótulo da etapa em execução.
 * @param currentIndex Índice 0-based da etapa atual.
 * @param totalSteps   Total de etapas do fluxo atual.
 * @param fraction     Progresso geral: 0f a 1f.
 */
data class RefreshUiState(
    val status: RefreshStatus = RefreshStatus.Idle,
    val currentLabel: String = "",
    val currentIndex: Int = 0,
    val totalSteps: Int = 0,
    val fraction: Float = 0f,
) {
    /**
     * Success and Error also count as visible; only Idle hides it.
     */
    val isVisible: Boolean get() = status != RefreshStatus.Idle
}
