package com.pelmetix.xcore.data.model

/** Lenient serializer for the nullable `num` field. */
object NumSerializer : LenientNullableIntSerializer("num")
