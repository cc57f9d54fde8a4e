/*
 * Outcome of a PDF export: either the written file or an error.
 */
package de.valradex.wunddoku.pdf

import java.io.File

sealed interface PdfExportResult {
    data class Success(val file: File) : PdfExportResult

    data class Failure(val error: PdfExportError) : PdfExportResult
}
