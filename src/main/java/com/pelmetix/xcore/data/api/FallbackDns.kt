package com.pelmetix.xcore.data.api

import okhttp3.Dns
import java.net.InetAddress

/**
 * Resolve o host usando o DNS primário primeiro; se ele falhar
 * (ou não retornar endereços), cai para o resolver de fallback
 * (por padrão, o resolver do sistema).
 */
class FallbackDns(
    private val primary: Dns,
    private val fallback: Dns = Dns.SYSTEM,
) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        // Any exception from the primary resolver is treated as no result, while exceptions from
        // the fallback reach the caller.
        val viaPrimary = try {
            primary.lookup(hostname)
        } catch (e: Exception) {
            emptyList()
        }
        if (viaPrimary.isNotEmpty()) return viaPrimary
        return fallback.lookup(hostname)
    }
}
