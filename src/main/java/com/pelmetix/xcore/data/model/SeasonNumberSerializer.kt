package com.pelmetix.xcore.data.model

/**
 * Lenient deserializer for nullable `season_number` Int fields.
 */
internal object SeasonNumberSerializer : LenientNullableIntSerializer("season_number")
