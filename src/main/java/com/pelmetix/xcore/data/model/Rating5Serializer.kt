package com.pelmetix.xcore.data.model

/** Serializer leniente (float nullable) para o campo `rating_5based`. */
object Rating5Serializer : LenientNullableFloatSerializer("rating_5based")
