package com.pelmetix.xcore.data.model

/** Serializer leniente (int nullable) para o campo `parent_id`. */
object ParentIdSerializer : LenientNullableIntSerializer("parent_id")
