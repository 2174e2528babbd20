package com.pelmetix.xcore.data.model

/**
 * Lenient deserializer for nullable `season_id` Int fields.
 */
internal object SeasonIdSerializer : LenientNullableIntSerializer("season_id")
