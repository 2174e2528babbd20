/*
 * Decodes a JSON Int that never fails and yields 0 instead. A subclass supplies the field name,
 * which is used in the descriptor's serial name and in every issue report. deserialize checks its
 * cases in a fixed order: JSON null, then a non-primitive element, then direct number conversion,
 * then the trimmed string content.
 */
package com.pelmetix.xcore.data.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

// ─────────────────────────────────────────────────────────────────────────────
// Lenient Serializers
// ─────────────────────────────────────────────────────────────────────────────

/**
 * Non-nullable Int serializer. If the JSON value is anything other than a
 * well-formed number (e.g. `"abc"`, `"N/A"`, `""`), falls back to 0; non-empty
 * unparseable values are reported via [ParseIssueReporter].
 */
abstract class LenientIntOrZeroSerializer(
    private val field: String
) : KSerializer<Int> {

    /**
     * Each subclass gets its own serial name; for example, field "age" gives LenientIntOrZero.age.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("LenientIntOrZero.$field", PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeInt(value)
    }

    override fun deserialize(decoder: Decoder): Int {
        val jsonDecoder = decoder as? JsonDecoder
        if (jsonDecoder == null) {
            // Non-JSON formats take the plain path, where any decode failure becomes 0 and nothing
            // is reported.
            return try { decoder.decodeInt() } catch (_: Throwable) { 0 }
        }

        val elem = jsonDecoder.decodeJsonElement()
        if (elem is JsonNull) return 0

        val primitive = elem as? JsonPrimitive
        if (primitive == null) {
            ParseIssueReporter.report(field, elem.toString())
            return 0
        }

        primitive.intOrNull?.let { return it }

        // Trimming turns " 7 " into 7, while "3.5" and "N/A" fail both attempts, get reported and
        // become 0.
        val raw = primitive.contentOrNull?.trim().orEmpty()
        raw.toIntOrNull()?.let { return it }

        // Blank strings fall back to 0 without a report.
        if (raw.isNotEmpty()) {
            ParseIssueReporter.report(field, raw)
        }
        return 0
    }
}
