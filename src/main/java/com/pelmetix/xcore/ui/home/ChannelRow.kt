/*
 * Bundles one identified, titled row of live streams with its total count, a more-available flag
 * and an optional logo resource.
 */
package com.pelmetix.xcore.ui.home

import com.pelmetix.xcore.data.model.XtreamLiveStream

data class ChannelRow(
        val id: String,
        val title: String,
        val channels: List<XtreamLiveStream>,
        val totalCount: Int,
        val hasMore: Boolean,
        val broadcasterLogoResId: Int? = null
)
