/*
 * Refers to one photo to embed in the export by its file name.
 */
package de.valradex.wunddoku.pdf

data class PdfExportPhoto(
    val fileName: String,
)
