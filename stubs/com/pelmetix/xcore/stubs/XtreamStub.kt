package com.pelmetix.xcore.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64

/**
 * Stands in for an Xtream-Codes style IPTV panel, from stubs/data/xtream.json: player_api.php
 * (login against its accounts, each with its status and exp_date in days from today, and the
 * catalogue actions), get.php (M3U built from its live channels), /live/, /movie/, /series/ stream
 * paths (small media files from stubs/data/files) and /images/. "{panel}" in the data is this
 * stub's URL.
 */
class XtreamStub : StubServer("xtream.json") {

    private val panel get() = url.trimEnd('/')

    override fun dataText() = super.dataText().replace("{panel}", panel)

    private fun list(key: String) = data[key]!!.jsonArray.map { it.jsonObject }

    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.content

    private fun account(url: HttpUrl): JsonObject? = list("accounts").firstOrNull {
        it.str("username") == url.queryParameter("username") && it.str("password") == url.queryParameter("password")
    }

    private fun account(user: String, pass: String) =
        list("accounts").firstOrNull { it.str("username") == user && it.str("password") == pass }

    override fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return notFound()
        val segments = url.pathSegments
        return when (segments.firstOrNull()) {
            "player_api.php" -> playerApi(url)
            "get.php" -> account(url)?.let { m3u(it, url.queryParameter("output") ?: "ts") } ?: unauthorized()
            "live", "movie", "series" -> media(segments)
            "images" -> dataFile("files/" + segments.last()).takeIf { it.isFile }?.let { file(it, "image/png") } ?: notFound()
            else -> notFound()
        }
    }

    private fun unauthorized() = json(401, buildJsonObject { put("user_info", buildJsonObject { put("auth", 0) }) })

    private fun playerApi(url: HttpUrl): MockResponse {
        val account = account(url) ?: return if (url.queryParameter("action") == null) {
            json(200, buildJsonObject { put("user_info", buildJsonObject { put("auth", 0) }) })
        } else unauthorized()
        val category = url.queryParameter("category_id")
        return when (url.queryParameter("action")) {
            null -> json(200, login(account))
            "get_live_categories" -> json(200, JsonArray(list("live_categories")))
            "get_vod_categories" -> json(200, JsonArray(list("vod_categories")))
            "get_series_categories" -> json(200, JsonArray(list("series_categories")))
            "get_live_streams" -> json(200, JsonArray(inCategory("live_streams", category)))
            "get_vod_streams" -> json(200, JsonArray(inCategory("vod_streams", category)))
            "get_series" -> json(200, JsonArray(inCategory("series", category).map { JsonObject(it - "seasons") }))
            "get_vod_info" -> json(200, vodInfo(url.queryParameter("vod_id")))
            "get_series_info" -> json(200, seriesInfo(url.queryParameter("series_id")))
            "get_short_epg" -> json(200, shortEpg(url.queryParameter("stream_id"), url.queryParameter("limit")?.toIntOrNull() ?: 4))
            else -> json(200, JsonArray(emptyList()))
        }
    }

    private fun inCategory(key: String, category: String?) =
        list(key).filter { category == null || it.str("category_id") == category }

    private fun login(account: JsonObject): JsonObject {
        // A real panel reports the account's stored expiry and creation dates and its live
        // connection count; here exp_date is recomputed from exp_days on each login (exp_days 30
        // gives now plus 2,592,000 seconds), created_at is always 90 days back, and is_trial and
        // active_cons are fixed at "0".
        val now = System.currentTimeMillis() / 1000
        val exp = now + account["exp_days"]!!.jsonPrimitive.int * 86_400L
        return buildJsonObject {
            put("user_info", buildJsonObject {
                put("username", account.str("username"))
                put("password", account.str("password"))
                put("message", "")
                put("auth", 1)
                put("status", account.str("status"))
                put("exp_date", exp.toString())
                put("is_trial", "0")
                put("active_cons", "0")
                put("created_at", (now - 86_400L * 90).toString())
                put("max_connections", account.str("max_connections") ?: "1")
                put("allowed_output_formats", buildJsonArray { add(JsonPrimitive("m3u8")); add(JsonPrimitive("ts")) })
            })
            put("server_info", buildJsonObject {
                put("url", url.substringAfter("://").substringBefore(':'))
                put("port", url.substringAfterLast(':').trimEnd('/'))
                put("server_protocol", "http")
                put("timezone", ZoneId.systemDefault().id)
                put("timestamp_now", now)
            })
        }
    }

    private fun vodInfo(id: String?): JsonObject {
        val vod = list("vod_streams").firstOrNull { it.str("stream_id") == id } ?: return JsonObject(emptyMap())
        val secs = vod["duration_secs"]?.jsonPrimitive?.int ?: 0
        return buildJsonObject {
            put("info", buildJsonObject {
                put("name", vod.str("name"))
                put("movie_image", vod.str("stream_icon"))
                put("plot", vod.str("plot"))
                put("genre", vod.str("genre"))
                put("releasedate", vod.str("releasedate"))
                put("duration", "%02d:%02d:%02d".format(secs / 3600, secs / 60 % 60, secs % 60))
                put("duration_secs", secs)
                put("rating", vod.str("rating"))
                put("backdrop_path", buildJsonArray { vod.str("stream_icon")?.let { add(JsonPrimitive(it)) } })
            })
            put("movie_data", buildJsonObject {
                listOf("stream_id", "name", "category_id", "container_extension").forEach { put(it, vod[it]!!) }
            })
        }
    }

    private fun seriesInfo(id: String?): JsonObject {
        val series = list("series").firstOrNull { it.str("series_id") == id } ?: return JsonObject(emptyMap())
        val seasons = series["seasons"]!!.jsonArray.map { it.jsonObject }
        return buildJsonObject {
            put("info", JsonObject(series - "seasons"))
            put("seasons", buildJsonArray {
                seasons.forEach { s ->
                    add(buildJsonObject {
                        put("id", s["season_number"]!!)
                        put("name", s["name"]!!)
                        put("season_number", s["season_number"]!!)
                        put("episode_count", s["episodes"]!!.jsonArray.size)
                        put("cover", series["cover"]!!)
                        put("cover_big", series["cover"]!!)
                    })
                }
            })
            put("episodes", buildJsonObject {
                seasons.forEach { s ->
                    val n = s.str("season_number")!!
                    put(n, JsonArray(s["episodes"]!!.jsonArray.mapIndexed { i, e -> episode(e.jsonObject, n, i + 1, series) }))
                }
            })
        }
    }

    private fun episode(e: JsonObject, season: String, num: Int, series: JsonObject): JsonElement = buildJsonObject {
        put("id", e.str("id"))
        put("episode_num", num)
        put("title", e.str("title"))
        put("container_extension", e.str("container_extension") ?: "mp4")
        put("season", season.toInt())
        put("added", (System.currentTimeMillis() / 1000).toString())
        put("info", buildJsonObject {
            put("movie_image", series.str("cover"))
            put("plot", e.str("plot"))
            put("duration_secs", e["duration_secs"]?.jsonPrimitive?.int ?: 0)
            put("rating", series.str("rating"))
        })
    }

    private fun shortEpg(streamId: String?, limit: Int): JsonObject {
        val epg = data["epg"]!!.jsonObject
        val slot = epg["slot_minutes"]!!.jsonPrimitive.int * 60L
        val programmes = epg["programmes"]!!.jsonObject[streamId]?.jsonArray?.map { it.jsonObject }.orEmpty()
        val channel = list("live_streams").firstOrNull { it.str("stream_id") == streamId }?.str("epg_channel_id")
        val zone = ZoneId.systemDefault()
        val midnight = LocalDate.now(zone).atStartOfDay(zone).toEpochSecond()
        val now = System.currentTimeMillis() / 1000
        // A panel lists the channel's stored guide, but these listings are made up on each call:
        // the day is cut into slot_minutes slots from local midnight and the programmes repeat in
        // order, so with 60-minute slots at 14:30 the current slot is 14 and the first listing is
        // programmes[14 % size].
        val current = ((now - midnight) / slot).toInt()
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        fun time(epoch: Long) = LocalDateTime.ofEpochSecond(epoch, 0, zone.rules.getOffset(java.time.Instant.ofEpochSecond(epoch))).format(fmt)
        fun b64(s: String?) = Base64.getEncoder().encodeToString(s.orEmpty().toByteArray())
        val items = if (programmes.isEmpty()) emptyList() else (current until current + limit).map { k ->
            val p = programmes[k % programmes.size]
            val start = midnight + k * slot
            buildJsonObject {
                put("id", "$streamId$k")
                put("epg_id", "1")
                put("title", b64(p.str("title")))
                put("lang", "pt")
                put("start", time(start))
                put("end", time(start + slot))
                put("description", b64(p.str("description")))
                put("channel_id", channel)
                put("start_timestamp", start.toString())
                put("stop_timestamp", (start + slot).toString())
                put("now_playing", if (k == current) 1 else 0)
            }
        }
        return buildJsonObject { put("epg_listings", JsonArray(items)) }
    }

    private fun m3u(account: JsonObject, output: String): MockResponse {
        val user = account.str("username")
        val pass = account.str("password")
        val ext = if (output == "m3u8" || output == "hls") "m3u8" else "ts"
        val groups = list("live_categories").associate { it.str("category_id") to it.str("category_name") }
        val text = buildString {
            append("#EXTM3U\n")
            list("live_streams").forEach { s ->
                append("#EXTINF:-1 tvg-id=\"${s.str("epg_channel_id").orEmpty()}\" tvg-name=\"${s.str("name")}\" ")
                append("tvg-logo=\"${s.str("stream_icon").orEmpty()}\" group-title=\"${groups[s.str("category_id")].orEmpty()}\",${s.str("name")}\n")
                append("$panel/live/$user/$pass/${s.str("stream_id")}.$ext\n")
            }
        }
        return MockResponse().setHeader("Content-Type", "audio/x-mpegurl").setBody(text)
    }

    private fun media(segments: List<String>): MockResponse {
        if (segments.size != 4 || account(segments[1], segments[2]) == null) return unauthorized()
        val id = segments[3].substringBefore('.')
        val ext = segments[3].substringAfter('.', "")
        val known = when (segments[0]) {
            "live" -> list("live_streams").any { it.str("stream_id") == id }
            "movie" -> list("vod_streams").any { it.str("stream_id") == id }
            else -> list("series").any { s ->
                s["seasons"]!!.jsonArray.any { season -> season.jsonObject["episodes"]!!.jsonArray.any { it.jsonObject.str("id") == id } }
            }
        }
        return when {
            !known -> notFound()
            // A live panel's HLS playlist keeps growing and has no end tag; this one is fixed,
            // with one 2-second segment and EXT-X-ENDLIST, and its relative $id.ts resolves to the
            // same account path, which the ts branch below serves.
            ext == "m3u8" -> MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                .setBody("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n$id.ts\n#EXT-X-ENDLIST\n")
            // Every known stream, film or episode gets the same sample file whatever its id, where
            // a panel sends that item's own media.
            ext == "ts" -> file(dataFile("files/sample.ts"), "video/mp2t")
            else -> file(dataFile("files/sample.mp4"), "video/mp4")
        }
    }
}
