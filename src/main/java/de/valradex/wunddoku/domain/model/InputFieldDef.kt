package de.valradex.wunddoku.domain.model

/**
 * A single input field of an [InputSpec]. There are exactly two kinds:
 * - [Choice]: a dropdown with a fixed option set,
 * - [Number]: a numeric-only field with a character limit and optionally allowed decimals.
 */
sealed interface InputFieldDef {
    val label: String

    data class Choice(
        override val label: String,
        val options: List<String>,
    ) : InputFieldDef

    data class Number(
        override val label: String,
        val maxDigits: Int,
        val allowsDecimal: Boolean = false,
    ) : InputFieldDef
}
