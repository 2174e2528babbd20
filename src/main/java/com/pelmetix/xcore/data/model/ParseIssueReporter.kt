package com.pelmetix.xcore.data.model

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * Registra campos que vieram inválidos do painel: [report] publica `XtreamParse`
 * no Logcat e repassa ao [sink], se houver, deduplicado por `field=rawValue`.
 * Falhas do [sink] são ignoradas.
 */
object ParseIssueReporter {
  /** Destino opcional dos avisos de parsing. */
  @Volatile var sink: ((field: String, raw: String) -> Unit)? = null

  private val seen = ConcurrentHashMap.newKeySet<String>()

  fun report(field: String, rawValue: String) {
    // Each field=rawValue pair is logged and forwarded once per process; the set only grows.
    if (!seen.add("$field=$rawValue")) return
    Log.w("XtreamParse", "Campo '$field' veio invalido do painel: '$rawValue' -> coagido")
    // Sink exceptions are swallowed so reporting never fails the caller.
    runCatching { sink?.invoke(field, rawValue) }
  }
}
