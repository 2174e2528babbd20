/*
 * Binds LenientNullableIntSerializer to the name "episode_count" as one shared object.
 */
package com.pelmetix.xcore.data.model

object EpisodeCountSerializer : LenientNullableIntSerializer("episode_count")
