package com.pelmetix.xcore.data.repository

/**
 * Gate global de "saúde do provedor".
 *
 * Lógica: após FAILURE_THRESHOLD falhas de rede consecutivas, registra um timestamp
 * (openUntil). Qualquer chamada a [shouldSkipNonEssential] enquanto dentro dessa
 * janela indica que as chamadas não-essenciais devem ser puladas. Cada sucesso zera
 * consecutiveFailures e limpa openUntil.
 *
 * O estado fica apenas em memória, por processo do app: fechar e reabrir o app zera o estado.
 */
object ProviderHealthGate {
    private const val FAILURE_THRESHOLD = 3
    private const val COOLDOWN_MS = 5L * 60_000L // 5 minutos

    @Volatile private var consecutiveFailures = 0
    @Volatile private var openUntil: Long = 0L

    fun shouldSkipNonEssential(): Boolean =
        System.currentTimeMillis() < openUntil

    @Synchronized
    fun reportNetworkFailure() {
        // Counting continues past the threshold, so every further failure restarts the five-minute
        // window from now.
        consecutiveFailures++
        if (consecutiveFailures >= FAILURE_THRESHOLD) {
            openUntil = System.currentTimeMillis() + COOLDOWN_MS
        }
    }

    @Synchronized
    fun reportSuccess() {
        consecutiveFailures = 0
        openUntil = 0L
    }
}
