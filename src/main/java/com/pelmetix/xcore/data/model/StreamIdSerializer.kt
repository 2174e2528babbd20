package com.pelmetix.xcore.data.model

/**
 * Lenient deserializer for non-nullable `stream_id` Int fields.
 */
internal object StreamIdSerializer : LenientIntOrZeroSerializer("stream_id")
