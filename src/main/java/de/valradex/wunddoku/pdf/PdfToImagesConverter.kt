package de.valradex.wunddoku.pdf

import java.io.File

/**
 * Wandelt ein erzeugtes PDF einer Dokumentation in Bilder um.
 */
interface PdfToImagesConverter {
    /**
     * @return das Ergebnis der Umwandlung von [pdfFile] fuer [documentationId]
     */
    suspend fun convert(documentationId: String, pdfFile: File): PdfToImagesResult
}
