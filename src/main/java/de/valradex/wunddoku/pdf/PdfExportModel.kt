/*
 * Holds everything one documentation export needs to render a PDF: the file name, patient data,
 * the creation date, content blocks, signatures and photos.
 */
package de.valradex.wunddoku.pdf

import java.time.LocalDate

data class PdfExportModel(
    val documentationId: String,
    val fileName: String,
    val patientFullName: String,
    val patientBirthDate: LocalDate,
    val patientDisplayAddress: String,
    val createdAt: LocalDate,
    val blocks: List<PdfExportBlock>,
    val signatures: List<PdfExportSignature>,
    val photos: List<PdfExportPhoto>,
)
