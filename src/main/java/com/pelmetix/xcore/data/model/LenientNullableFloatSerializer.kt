/*
 * Decodes a nullable JSON Float and returns null instead of failing. A subclass supplies the field
 * name used in the serial name and in issue reports. The JSON path reads the whole element first.
 * It then checks for JSON null, then a non-primitive element, then direct conversion, and finally
 * parses trimmed text with commas rewritten to dots.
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
import kotlinx.serialization.json.floatOrNull

/**
 * Nullable Float serializer. If the JSON value is anything other than
 * a well-formed number (e.g. `"N/A"`, `"--"`, `""`), falls back to null;
 * non-empty unparseable values are reported via [ParseIssueReporter].
 * A comma decimal separator is accepted.
 */
abstract class LenientNullableFloatSerializer(
    private val field: String
) : KSerializer<Float?> {

    /**
     * The descriptor is marked nullable so the format can read and write an explicit null, which
     * serialize emits for a null value.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LenientFloat.$field", PrimitiveKind.FLOAT).nullable

    override fun serialize(encoder: Encoder, value: Float?) {
        if (value == null) encoder.encodeNull() else encoder.encodeFloat(value)
    }

    override fun deserialize(decoder: Decoder): Float? {
        val jsonDecoder = decoder as? JsonDecoder
        if (jsonDecoder == null) {
            // Outside JSON, any decode failure yields null without a report.
            return try { decoder.decodeFloat() } catch (_: Throwable) { null }
        }

        val elem = jsonDecoder.decodeJsonElement()
        if (elem is JsonNull) return null

        val primitive = elem as? JsonPrimitive
        if (primitive == null) {
            ParseIssueReporter.report(field, elem.toString())
            return null
        }

        primitive.floatOrNull?.let { return it }

        val raw = primitive.contentOrNull?.trim() ?: return null
        if (raw.isEmpty()) return null

        // Every comma becomes a dot, so "3,5" parses as 3.5, while "--" stays unparseable, is
        // reported and returns null.
        val parsed = raw.replace(',', '.').toFloatOrNull()
        if (parsed == null) ParseIssueReporter.report(field, raw)
        return parsed
    }
}
