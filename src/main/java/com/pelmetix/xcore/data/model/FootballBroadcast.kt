/*
 * Holds one broadcast's name, optional logo URL and source, with no @Serializable annotation.
 */
package com.pelmetix.xcore.data.model

data class FootballBroadcast(
    val name: String,
    val logoUrl: String?,
    val source: String
)
