/*
 * Reads `backdrop_path` as a raw JSON tree so its shape can be checked before deciding the result,
 * reports unexpected shapes instead of throwing, and on output always writes an array or null.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Accepts `backdrop_path` either as a single string or as an array of
 * strings and normalizes both shapes to `List<String>?`. Blank entries are
 * dropped; an empty result becomes null.
 */
object BackdropPathSerializer : KSerializer<List<String>?> {
    // Nullable list-of-strings descriptor.
    override val descriptor: SerialDescriptor =
        ListSerializer(String.serializer()).descriptor.nullable

    override fun deserialize(decoder: Decoder): List<String>? {
        // Decoders that are not JSON decoders give null instead of an error, because the shape
        // checks need the JSON tree.
        val jsonDecoder = decoder as? JsonDecoder ?: return null
        val element = jsonDecoder.decodeJsonElement()
        // JsonNull is itself a JsonPrimitive, so its branch must come first. For example,
        // ["a.jpg", " ", 5, {}] yields [a.jpg, 5], "  x.jpg " yields [x.jpg], and [""] yields
        // null.
        return when (element) {
            is JsonNull -> null
            is JsonArray -> element
                .mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty) }
                .takeIf { it.isNotEmpty() }
            is JsonPrimitive -> element.contentOrNull?.trim()?.takeIf(String::isNotEmpty)?.let(::listOf)
            else -> {
                // Only a JSON object reaches this branch; its text is reported and the field
                // decodes as null.
                ParseIssueReporter.report("backdrop_path", element.toString())
                null
            }
        }
    }

    override fun serialize(encoder: Encoder, value: List<String>?) {
        if (value == null) {
            encoder.encodeNull()
        } else {
            // Entries are written without trimming, so a single-string input comes back out as a
            // one-element array.
            encoder.encodeSerializableValue(ListSerializer(String.serializer()), value.filterNotNull())
        }
    }
}
