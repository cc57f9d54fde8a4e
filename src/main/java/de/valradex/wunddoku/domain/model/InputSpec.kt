package de.valradex.wunddoku.domain.model

/**
 * Describes how the values of a measure are split across its input fields and
 * written into a PDF template.
 *
 * The PDF template contains one `{n}` placeholder per field (zero-based).
 *
 * Values are persisted as a single string joined with [VALUE_SEPARATOR], one slot per field.
 */
data class InputSpec(
    val template: String,
    val fields: List<InputFieldDef>,
    val isSentenceEnd: Boolean = false,
) {
    /** Decodes a persisted value string into one entry per field (blank = untouched). */
    fun decodeValues(stored: String): List<String> {
        val parts = if (stored.isEmpty()) emptyList() else stored.split(VALUE_SEPARATOR)
        return fields.indices.map { index -> parts.getOrNull(index).orEmpty() }
    }

    /** Encodes per-field values into the persisted string representation. */
    fun encodeValues(values: List<String>): String = values.joinToString(VALUE_SEPARATOR.toString())

    /** True as soon as any field has a non-blank value. */
    fun hasAnyValue(stored: String): Boolean = decodeValues(stored).any { it.isNotBlank() }

    /** Substitutes `{n}` placeholders with the stored values for PDF rendering. */
    fun formatForPdf(stored: String): String {
        val values = decodeValues(stored)
        var text = template
        values.forEachIndexed { index, value ->
            text = text.replace("{$index}", value.ifBlank { EMPTY_VALUE_PLACEHOLDER })
        }
        return text
    }

    companion object {
        const val VALUE_SEPARATOR = '\u001F'
        private const val EMPTY_VALUE_PLACEHOLDER = ""
    }
}
