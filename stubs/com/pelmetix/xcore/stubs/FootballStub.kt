/*
 * For each request, every match's dia and hora are moved into an agenda object holding today plus
 * dia, the pt-BR weekday and the hour. A wrong token gets 401.
 */
package com.pelmetix.xcore.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.TextStyle
import java.util.Locale

/**
 * Stands in for the football matches API (FootballApi, GET api.php?token=), from
 * stubs/data/football.json: its matches, each dated "dia" days from today (device time zone),
 * served to the token its data names.
 */
class FootballStub : StubServer("football.json") {

    override fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return notFound()
        if (url.encodedPath != "/api.php") return notFound()
        if (url.queryParameter("token") != data["token"]!!.jsonPrimitive.content) {
            return json(401, buildJsonObject { put("ok", false); put("erro", "Token inválido") })
        }
        val today = LocalDate.now()
        val matches = data["partidas"]!!.jsonArray.map { it.jsonObject }.map { m ->
            val day = today.plusDays(m["dia"]!!.jsonPrimitive.int.toLong())
            JsonObject(m - "dia" - "hora" + ("agenda" to buildJsonObject {
                put("data", day.toString())
                put("dia_semana", day.dayOfWeek.getDisplayName(TextStyle.FULL, Locale("pt", "BR")))
                put("hora", m["hora"]!!)
            }))
        }
        return json(200, buildJsonObject {
            put("ok", true)
            put("metadados", buildJsonObject {
                put("atualizado_em", OffsetDateTime.now().toString())
                put("total_partidas", matches.size)
                put("timezone", data["timezone"]!!)
            })
            put("partidas", JsonArray(matches))
        })
    }
}
