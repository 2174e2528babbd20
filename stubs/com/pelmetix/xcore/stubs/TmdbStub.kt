package com.pelmetix.xcore.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.text.Normalizer

/**
 * Stands in for the TMDB search API (TmdbApi: GET search/movie, search/tv), from
 * stubs/data/tmdb.json: the titles whose name contains the query (case and accents ignored) and,
 * when year / first_air_date_year is given, whose date falls in that year.
 */
class TmdbStub : StubServer("tmdb.json") {

    /**
     * Unlike TMDB, which rejects requests lacking a valid API key and pages its results, this stub
     * ignores key and page and returns every match as page 1 of 1.
     */
    override fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return notFound()
        val (key, nameField, dateField, yearParam) = when (url.encodedPath) {
            "/search/movie" -> listOf("movies", "title", "release_date", "year")
            "/search/tv" -> listOf("tv", "name", "first_air_date", "first_air_date_year")
            else -> return notFound()
        }
        val query = fold(url.queryParameter("query").orEmpty())
        val year = url.queryParameter(yearParam)
        val results = data[key]!!.jsonArray.map { it.jsonObject }.filter { r ->
            query.isNotBlank() && fold(r[nameField]?.jsonPrimitive?.content.orEmpty()).contains(query) &&
                (year == null || r[dateField]?.jsonPrimitive?.content.orEmpty().startsWith(year))
        }
        return json(200, buildJsonObject {
            put("page", 1)
            put("results", JsonArray(results))
            put("total_pages", 1)
            put("total_results", results.size)
        })
    }

    private fun fold(s: String) =
        Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase().trim()
}
