package de.valradex.wunddoku.pdf

/**
 * A single checked item ready for PDF rendering.
 *
 * For free-text items ([isFreeText] == true) [freeTextValue] holds the entered text.
 *
 * [inputSpec] describes the input of a free-text item; empty by default.
 */
data class PdfExportItem(
    val label: String,
    val isFreeText: Boolean,
    val freeTextValue: String,
    val inputSpec: String = "",
)
