package de.valradex.wunddoku.pdf

/**
 * A documentation block ready for PDF rendering: a human-readable title and a list
 * of checked items.
 */
data class PdfExportBlock(
    val title: String,
    val items: List<PdfExportItem>
)
