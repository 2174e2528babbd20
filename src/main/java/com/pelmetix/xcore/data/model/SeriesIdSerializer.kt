package com.pelmetix.xcore.data.model

/**
 * Lenient deserializer for non-nullable `series_id` Int fields.
 */
internal object SeriesIdSerializer : LenientIntOrZeroSerializer("series_id")
