package com.pelmetix.xcore.data.model

/** Lenient nullable int serializer for the "tv_archive_duration" field. */
object TvArchiveDurationSerializer : LenientNullableIntSerializer("tv_archive_duration")
