package de.valradex.wunddoku.pdf

/**
 * Serialisiert ein [PdfExportModel] in eine PDF-Datei.
 */
interface DocumentationPdfExporter {
    /**
     * Suspending, so call it from a coroutine and inspect the returned PdfExportResult.
     */
    suspend fun export(model: PdfExportModel): PdfExportResult
}
