package de.valradex.wunddoku.ui.components.format

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * VisualTransformation that renders a string of digits with separator characters inserted
 * between groups of sizes [groupSizes], and provides the OffsetMapping required for the
 * cursor to move correctly between raw-digit offsets and transformed-display offsets.
 *
 * [groupSizes] — number of digits in each group, from left.
 * [separator] — character inserted between groups.
 */
internal class DigitGroupVisualTransformation(
    private val groupSizes: List<Int>,
    private val separator: Char
) : VisualTransformation {

    /**
     * Digits beyond the last entry of groupSizes stay in one trailing group. With sizes 2, 2, 4
     * and '.', "010320245" renders as "01.03.20245".
     */
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val out = StringBuilder()
        // separatorsBeforeDigit[i] = how many separators precede digit at index i in the output.
        val separatorsBeforeDigit = IntArray(raw.length + 1)

        var groupIndex = 0
        var digitsInCurrentGroup = 0

        for (i in raw.indices) {
            val limit = groupSizes.getOrNull(groupIndex)
            // A separator is only added before a further digit, so a full group never leaves a
            // trailing separator: "0103" renders as "01.03".
            if (limit != null && digitsInCurrentGroup == limit) {
                out.append(separator)
                groupIndex += 1
                digitsInCurrentGroup = 0
            }
            // This is counted before the digit is appended, so it includes the separator just
            // inserted ahead of it.
            separatorsBeforeDigit[i] = out.count { it == separator }
            out.append(raw[i])
            digitsInCurrentGroup += 1
        }
        // Mapping entry for position after the last digit (end of string).
        separatorsBeforeDigit[raw.length] = out.count { it == separator }

        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                val clamped = offset.coerceIn(0, raw.length)
                // A raw offset on a group boundary lands after the separator when another digit
                // follows. Raw offset 2 in "0103" maps to 3; in "01" it maps to 2.
                return clamped + separatorsBeforeDigit[clamped]
            }

            override fun transformedToOriginal(offset: Int): Int {
                val clamped = offset.coerceIn(0, out.length)
                var digitCount = 0
                // Separators are skipped, so both sides of a separator map to the same raw offset
                // and the cursor never rests inside one.
                for (i in 0 until clamped) {
                    if (out[i] != separator) digitCount++
                }
                return digitCount
            }
        }

        return TransformedText(AnnotatedString(out.toString()), mapping)
    }
}
