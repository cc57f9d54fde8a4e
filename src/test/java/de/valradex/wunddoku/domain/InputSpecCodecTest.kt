/*
 * Encodes and then decodes input specs through InputSpecCodec and requires the result to equal the
 * original. This holds for two specs built here and for every input spec the catalog holds.
 */
package de.valradex.wunddoku.domain

import de.valradex.wunddoku.domain.catalog.DocumentationCatalog
import de.valradex.wunddoku.domain.model.InputFieldDef
import de.valradex.wunddoku.domain.model.InputSpec
import de.valradex.wunddoku.domain.model.InputSpecCodec
import org.junit.Assert.assertEquals
import org.junit.Test

/** The stored input spec must decode to what was encoded, choice fields included. */
class InputSpecCodecTest {
    @Test
    fun numberAndChoiceFieldsAndTheOwnCheckboxRoundTrip() {
        // Two choice fields, a decimal number field and the sentence-end flag in one spec.
        val mixed = InputSpec(
            template = "Von {0} bis {1} Uhr, {2} cm",
            fields = listOf(
                InputFieldDef.Choice("Von", listOf("1", "2", "3")),
                InputFieldDef.Choice("Bis", listOf("10", "11")),
                InputFieldDef.Number("Länge", maxDigits = 4, allowsDecimal = true),
            ),
            isSentenceEnd = true,
        )
        // Choice options that hold a comma, a space and '>' must come back unchanged.
        val choiceOnly = InputSpec("Tiefe: {0}", listOf(InputFieldDef.Choice("Tiefe", listOf("0,5 cm", ">8 cm"))))
        val catalogSpecs = DocumentationCatalog.blocks.flatMap { it.items }.mapNotNull { it.inputSpec }
        (listOf(mixed, choiceOnly) + catalogSpecs).forEach { spec ->
            assertEquals(spec, InputSpecCodec.decode(InputSpecCodec.encode(spec)))
        }
    }
}
