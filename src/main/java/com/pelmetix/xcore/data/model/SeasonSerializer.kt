package com.pelmetix.xcore.data.model

/**
 * Lenient deserializer for nullable `season` Int fields.
 */
internal object SeasonSerializer : LenientNullableIntSerializer("season")
