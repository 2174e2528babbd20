package com.pelmetix.xcore.ui.start

/** A grouped broadcaster card, opened through its representative channel. */
data class BroadcasterCard(
    val displayName: String,
    val logoUrl: String?,
    val representativeChannelId: Int,
    val representativeChannelName: String
)
