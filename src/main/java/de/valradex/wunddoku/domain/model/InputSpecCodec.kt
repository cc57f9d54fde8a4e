package de.valradex.wunddoku.domain.model

/**
 * Encodes/decodes an [InputSpec] into a single persisted string.
 *
 * Format: the PDF template, then one record per field, optionally an own-checkbox record,
 * all separated by [RECORD_SEPARATOR]. Within a field record the parts are separated by
 * [UNIT_SEPARATOR]; choice options are separated by [GROUP_SEPARATOR]:
 * ```
 * template␞field␞field…[␞ownCheckbox]
 * number = N␟label␟<maxDigits>␟<0|1 decimal>
 * choice = C␟label␟opt1␝opt2…
 * ownCheckbox = an empty record
 * ```
 */
object InputSpecCodec {
    private const val RECORD_SEPARATOR = '\u001E'
    private const val UNIT_SEPARATOR = '\u001F'
    private const val GROUP_SEPARATOR = '\u001D'

    private const val OWN_CHECKBOX_RECORD = ""

    fun encode(spec: InputSpec): String = buildList {
        add(spec.template)
        spec.fields.forEach { field ->
            add(
                when (field) {
                    is InputFieldDef.Number -> listOf(
                        "N",
                        field.label,
                        field.maxDigits.toString(),
                        if (field.allowsDecimal) "1" else "0",
                    ).joinToString(UNIT_SEPARATOR.toString())
                    is InputFieldDef.Choice -> listOf(
                        "C",
                        field.label,
                        field.options.joinToString(GROUP_SEPARATOR.toString()),
                    ).joinToString(UNIT_SEPARATOR.toString())
                },
            )
        }
        if (spec.isSentenceEnd) {
            add(OWN_CHECKBOX_RECORD)
        }
    }.joinToString(RECORD_SEPARATOR.toString())

    fun decode(encoded: String): InputSpec? {
        if (encoded.isEmpty()) return null
        val records = encoded.split(RECORD_SEPARATOR)
        if (records.size < 2) return null
        val fields = records.drop(1).mapNotNull { record ->
            val parts = record.split(UNIT_SEPARATOR)
            when (parts.firstOrNull()) {
                "N" -> parts.getOrNull(2)?.toIntOrNull()?.takeIf { parts.size >= 4 }
                    ?.let { InputFieldDef.Number(parts[1], it, parts[3] == "1") }
                "C" -> if (parts.size >= 3) {
                    InputFieldDef.Choice(parts[1], parts[2].split(GROUP_SEPARATOR))
                } else {
                    null
                }
                else -> null
            }
        }
        if (fields.isEmpty()) return null
        return InputSpec(
            template = records.first(),
            fields = fields,
            isSentenceEnd = records.drop(1).any { it == OWN_CHECKBOX_RECORD },
        )
    }
}
