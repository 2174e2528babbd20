/*
 * Checks parsing and normalising rules with fixed inputs: account status from status and expiry,
 * M3U parsing, tolerant decoding of panel JSON, and building panel URLs. The Json instance comes
 * from the app's own Koin module, so the JSON cases test the decoder settings the app uses.
 */
package com.pelmetix.xcore.data

import com.pelmetix.xcore.data.model.AccountStatus
import com.pelmetix.xcore.data.model.XtreamCategory
import com.pelmetix.xcore.data.model.XtreamLiveStream
import com.pelmetix.xcore.data.model.XtreamSeries
import com.pelmetix.xcore.data.parser.M3UParser
import com.pelmetix.xcore.di.appModule
import com.pelmetix.xcore.util.UrlBuilder
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanelRulesTest {
    @After fun tearDown() = stopKoin()


    /**
     * Built from appModule in a standalone Koin application, so it carries the app's Json settings
     * without starting global Koin.
     */
    private val json: Json = koinApplication { modules(appModule) }.koin.get()

    @Test fun accountStatusFollowsStatusAndExpiry() {
        // Expiry is in epoch seconds, so the cases sit an hour either side of now. A null or zero
        // expiry counts as no expiry, the status is matched ignoring case and surrounding spaces,
        // and an unknown status gives UNKNOWN.
        val now = System.currentTimeMillis() / 1000
        assertEquals(AccountStatus.ACTIVE, AccountStatus.evaluate("Active", "${now + 3600}"))
        assertEquals(AccountStatus.EXPIRED, AccountStatus.evaluate("Active", "${now - 3600}"))
        assertEquals(AccountStatus.ACTIVE, AccountStatus.evaluate(null, null))
        assertEquals(AccountStatus.ACTIVE, AccountStatus.evaluate("active", "0"))
        assertEquals(AccountStatus.BANNED, AccountStatus.evaluate(" Banned ", "${now + 3600}"))
        assertEquals(AccountStatus.DISABLED, AccountStatus.evaluate("Disabled", null))
        assertEquals(AccountStatus.UNKNOWN, AccountStatus.evaluate("Trial", null))
    }

    @Test fun m3uKeepsNamesWithCommasAndSkipsVodWhenLiveOnly() {
        val m3u = """
            #EXTM3U
            #EXTINF:-1 tvg-id="g1" tvg-logo="http://l/g.png" group-title="Abertos, SP",Globo, SP HD
            http://p/live/u/p/1.m3u8
            #EXTINF:-1 group-title="Filmes",Filme X
            http://p/movie/u/p/2.mp4
            http://p/live/u/p/orphan.ts
            #EXTINF:-1,ESPN
            http://p/live/u/p/3.m3u8
        """.trimIndent()
        // With liveOnly set, the movie entry is dropped, and a URL with no EXTINF line before it
        // is skipped. Commas inside quoted attribute values and inside the channel name both
        // survive.
        val entries = M3UParser.parse(m3u.reader().buffered(), liveOnly = true)
        assertEquals(listOf("Globo, SP HD", "ESPN"), entries.map { it.channelName })
        assertEquals("http://p/live/u/p/1.m3u8", entries[0].streamUrl)
        assertEquals("Abertos, SP", entries[0].groupTitle)
        assertEquals("g1", entries[0].tvgId)
        // An entry with no group-title attribute has a null group.
        assertNull(entries[1].groupTitle)
    }

    @Test fun panelJsonInMixedFormsDecodes() {
        val live = json.decodeFromString<List<XtreamLiveStream>>(
            """[{"num":"N/A","name":"Globo","stream_id":"12","category_id":5,"tv_archive":"1","extra":true},
                {"name":"SBT","stream_id":null,"stream_icon":null}]"""
        )
        // Ids may come as strings, numbers or null: a numeric string parses and null becomes 0.
        // The unknown field is ignored, "N/A" in num becomes null, and the string "1" for
        // tv_archive becomes 1.
        assertEquals(listOf(12, 0), live.map { it.streamId })
        assertEquals("5", live[0].categoryId)
        assertNull(live[0].num)
        assertEquals(1, live[0].tvArchive)

        val series = json.decodeFromString<List<XtreamSeries>>(
            """[{"name":"A","series_id":"abc","rating_5based":"3,5","backdrop_path":" b.jpg "},
                {"name":"B","series_id":7,"rating":8.1,"backdrop_path":["x.jpg","",null]}]"""
        )
        // A non-numeric id becomes 0, and "3,5" with a decimal comma reads as 3.5. backdrop_path,
        // whether a string or an array, becomes a trimmed list with blank and null entries
        // removed. A numeric rating is kept as text.
        assertEquals(listOf(0, 7), series.map { it.seriesId })
        assertEquals(3.5f, series[0].rating5)
        assertEquals(listOf("b.jpg"), series[0].backdropPath)
        assertEquals(listOf("x.jpg"), series[1].backdropPath)
        assertEquals("8.1", series[1].rating)

        val cat = json.decodeFromString<XtreamCategory>("""{"category_id":3,"category_name":null,"parent_id":""}""")
        // A null name becomes an empty string, and an empty parent id becomes null.
        assertEquals(XtreamCategory("3", "", null), cat)
    }

    @Test fun urlBuilderNormalisesThePanelAddress() {
        // Surrounding spaces and trailing slashes are removed and http is added when no scheme is
        // given. An address with nothing left gives null.
        assertEquals("http://panel.tv:8080/player_api.php", UrlBuilder.buildPlayerApiUrl(" panel.tv:8080/ "))
        assertEquals("https://panel.tv/get.php", UrlBuilder.buildM3uEndpointUrl("https://panel.tv//"))
        assertNull(UrlBuilder.buildPlayerApiUrl("  /"))
        assertEquals("http://p/live/u/s/9.m3u8", UrlBuilder.buildLiveStreamUrl("p", "u", "s", 9))
        // With useLivePath false, both the live path segment and the extension are left out.
        assertEquals("http://p/u/s/9", UrlBuilder.buildLiveStreamUrl("p", "u", "s", 9, "ts", useLivePath = false))
        assertEquals("http://p/movie/u/s/4.mkv", UrlBuilder.buildMovieStreamUrl("http://p/", "u", "s", 4, "mkv"))
    }
}
