/*
 * Defines navigation routes as objects whose route holds a path template with placeholders, while
 * each create method fills those placeholders with URL-encoded values to build a concrete
 * destination string.
 */
package com.pelmetix.xcore.ui.navigation

import java.net.URLEncoder

sealed class XCoreRoute(val route: String) {
    object Login  : XCoreRoute("login")
    object Main   : XCoreRoute("main")
    object Search : XCoreRoute("search")
    object Player : XCoreRoute("player/{streamId}/{streamName}") {
        /**
         * Text arguments are URL-encoded so that slashes or spaces in names cannot split the path;
         * for example, the name "My Show" becomes My+Show, while numeric ids are inserted as they
         * are.
         */
        fun create(streamId: Int, streamName: String) =
            "player/$streamId/${URLEncoder.encode(streamName, "UTF-8")}"
    }
    object ChannelEpg : XCoreRoute("channelEpg/{streamId}/{streamName}") {
        fun create(streamId: Int, streamName: String) =
            "channelEpg/$streamId/${URLEncoder.encode(streamName, "UTF-8")}"
    }
    object ChannelList : XCoreRoute("channelList/{rowId}/{rowTitle}") {
        /**
         * Here both the id and the title are strings, so both are encoded, unlike the Int ids of
         * the other routes.
         */
        fun create(rowId: String, rowTitle: String) =
            "channelList/${URLEncoder.encode(rowId, "UTF-8")}/${URLEncoder.encode(rowTitle, "UTF-8")}"
    }
    object MoviePlayer : XCoreRoute("moviePlayer/{streamId}/{streamName}?initialPositionMs={initialPositionMs}&streamUrl={streamUrl}") {
        /**
         * Optional arguments go in the query string: a null streamUrl leaves that value empty and
         * initialPositionMs defaults to 0, giving for example
         * moviePlayer/7/Film?initialPositionMs=0&streamUrl=.
         */
        fun create(streamId: Int, streamName: String, initialPositionMs: Long = 0L, streamUrl: String? = null) =
            "moviePlayer/$streamId/${URLEncoder.encode(streamName, "UTF-8")}?initialPositionMs=$initialPositionMs&streamUrl=${streamUrl?.let { URLEncoder.encode(it, "UTF-8") } ?: ""}"
    }
    object MovieDetail : XCoreRoute("movieDetail/{streamId}/{streamName}") {
        fun create(streamId: Int, streamName: String) =
            "movieDetail/$streamId/${URLEncoder.encode(streamName, "UTF-8")}"
    }
    object SeriesDetail : XCoreRoute("seriesDetail/{seriesId}/{seriesName}") {
        fun create(seriesId: Int, seriesName: String) =
            "seriesDetail/$seriesId/${URLEncoder.encode(seriesName, "UTF-8")}"
    }
    object MovieCategoryList : XCoreRoute("movieCategoryList/{categoryId}/{categoryName}") {
        fun create(categoryId: String, categoryName: String) =
            "movieCategoryList/${URLEncoder.encode(categoryId, "UTF-8")}/${URLEncoder.encode(categoryName, "UTF-8")}"
    }
    object SeriesCategoryList : XCoreRoute("seriesCategoryList/{categoryId}/{categoryName}") {
        fun create(categoryId: String, categoryName: String) =
            "seriesCategoryList/${URLEncoder.encode(categoryId, "UTF-8")}/${URLEncoder.encode(categoryName, "UTF-8")}"
    }
}
