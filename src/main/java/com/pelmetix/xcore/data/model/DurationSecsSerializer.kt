/*
 * Binds LenientNullableIntSerializer to the name "duration_secs" as one shared object.
 */
package com.pelmetix.xcore.data.model

object DurationSecsSerializer : LenientNullableIntSerializer("duration_secs")
