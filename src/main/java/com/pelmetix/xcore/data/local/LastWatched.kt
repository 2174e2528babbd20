/*
 * Pairs a stream id with its name; equality compares both fields.
 */
package com.pelmetix.xcore.data.local

data class LastWatched(
    val streamId: Int,
    val streamName: String,
)
