/*
 * Decodes a nullable JSON Int and returns null instead of failing. A subclass supplies the field
 * name used in the serial name and in issue reports. It follows the same order as
 * LenientNullableFloatSerializer but parses the trimmed text as it stands, with no comma handling.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Nullable Int serializer. If the JSON value is anything other than a
 * well-formed number (e.g. `"N/A"`, `"--"`, `""`), falls back to null;
 * non-empty unparseable values are reported via [ParseIssueReporter].
 */
abstract class LenientNullableIntSerializer(
    private val field: String
) : KSerializer<Int?> {

    /**
     * The nullable descriptor keeps explicit JSON nulls legal, and serialize writes a null value
     * back as null.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LenientInt.$field", PrimitiveKind.INT).nullable

    override fun serialize(encoder: Encoder, value: Int?) {
        if (value == null) encoder.encodeNull() else encoder.encodeInt(value)
    }

    override fun deserialize(decoder: Decoder): Int? {
        val jsonDecoder = decoder as? JsonDecoder
        if (jsonDecoder == null) {
            // For non-JSON decoders, a failed decodeInt gives null with no report.
            return try { decoder.decodeInt() } catch (_: Throwable) { null }
        }

        val elem = jsonDecoder.decodeJsonElement()
        if (elem is JsonNull) return null

        val primitive = elem as? JsonPrimitive
        if (primitive == null) {
            ParseIssueReporter.report(field, elem.toString())
            return null
        }

        primitive.intOrNull?.let { return it }

        // Only trimmed text reaches this point, so " 12 " gives 12, while "1,5" or "3.0" is
        // reported and returns null. Blank text returns null without a report.
        val raw = primitive.contentOrNull?.trim() ?: return null
        if (raw.isEmpty()) return null

        val parsed = raw.toIntOrNull()
        if (parsed == null) ParseIssueReporter.report(field, raw)
        return parsed
    }
}
