package com.pelmetix.xcore.data.model

/**
 * Nullable cousin of [StreamIdSerializer] for nullable `stream_id` fields.
 */
internal object StreamIdNullableSerializer : LenientNullableIntSerializer("stream_id")
