package com.pelmetix.xcore.stubs

/**
 * Starts the stand-ins of every outside server on loopback (XCore backend, Xtream panel, football
 * API, TMDB) and points the app at them through the system properties its Koin module reads:
 * xcore.backend.url, xcore.football.url, xcore.tmdb.url. The Xtream URL is the one the backend
 * stub returns for its server codes.
 */
object Stubs {
    val xtream = XtreamStub()
    val backend = BackendStub { xtream.url }
    val football = FootballStub()
    val tmdb = TmdbStub()

    private var started = false

    @Synchronized
    fun start(): Stubs {
        if (!started) {
            listOf(xtream, backend, football, tmdb).forEach { it.start() }
            Runtime.getRuntime().addShutdownHook(Thread { listOf(xtream, backend, football, tmdb).forEach { it.stop() } })
            started = true
        }
        System.setProperty("xcore.backend.url", backend.url)
        System.setProperty("xcore.football.url", football.url)
        System.setProperty("xcore.tmdb.url", tmdb.url)
        return this
    }

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("backend  ${backend.url}\nxtream   ${xtream.url}\nfootball ${football.url}\ntmdb     ${tmdb.url}")
        Thread.currentThread().join()
    }
}
