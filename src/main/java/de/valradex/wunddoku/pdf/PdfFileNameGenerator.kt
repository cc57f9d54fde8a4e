/*
 * Builds a PDF file name by joining the creation date, first name, last name and birth date with
 * underscores. Each name part goes through German transliteration, accent stripping and character
 * filtering, so that only ASCII letters, digits, underscores and hyphens remain.
 */
package de.valradex.wunddoku.pdf

import java.text.Normalizer
import java.time.LocalDate

object PdfFileNameGenerator {
    fun generate(
        createdAt: LocalDate,
        firstName: String,
        lastName: String,
        birthDate: LocalDate,
    ): String {
        // LocalDate.toString gives ISO yyyy-MM-dd, so names that start with it sort by creation
        // date.
        val datePart = createdAt.toString()
        val birthPart = birthDate.toString()

        val firstNamePart = normalizeNameComponent(firstName)
        val lastNamePart = normalizeNameComponent(lastName)
        return "${datePart}_${firstNamePart}_${lastNamePart}_$birthPart.pdf"
    }

    private fun normalizeNameComponent(input: String): String {
        // Umlauts are spelled out before NFD runs; otherwise ö would decompose and end up as a
        // plain o instead of oe.
        val transliterated = transliterateGerman(input)
        val normalized = Normalizer.normalize(transliterated, Normalizer.Form.NFD)
        val withoutDiacritics = normalized.replace("\\p{M}+".toRegex(), "")

        val spacesReplaced = withoutDiacritics.replace("\\s+".toRegex(), "_")
        // Any character outside this set is dropped, so a name written only in another script ends
        // up blank and becomes "Unbekannt".
        val unsafeRemoved = spacesReplaced.replace("[^A-Za-z0-9_-]".toRegex(), "")
        val safe = unsafeRemoved.replace("_+".toRegex(), "_").trim('_', '-')

        return safe.ifBlank { "Unbekannt" }
    }

    private fun transliterateGerman(input: String): String =
        input
            .replace("ä", "ae")
            .replace("Ä", "Ae")
            .replace("ö", "oe")
            .replace("Ö", "Oe")
            .replace("ü", "ue")
            .replace("Ü", "Ue")
            .replace("ß", "ss")
}
