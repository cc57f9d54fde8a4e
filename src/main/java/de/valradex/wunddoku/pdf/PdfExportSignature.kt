/*
 * Pairs a signer's name with the file that holds their signature.
 */
package de.valradex.wunddoku.pdf

data class PdfExportSignature(
    val signerName: String,
    val fileName: String,
)
