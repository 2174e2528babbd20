package com.pelmetix.xcore.data.model

/** Lenient nullable int serializer for the "tv_archive" field. */
object TvArchiveSerializer : LenientNullableIntSerializer("tv_archive")
