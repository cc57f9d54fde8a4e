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

/**
 * Returns a user-facing German explanation of [Failure].
 */
fun PdfToImagesResult.Failure.toUserMessage(): String = when (this) {
    // The when must cover every Failure case, so a new Failure variant will not compile until it
    // gets a message here.
    PdfToImagesResult.Failure.FileNotFound ->
        "Die PDF-Datei wurde nicht gefunden. Bitte zuerst die Dokumentation erneut exportieren."
    PdfToImagesResult.Failure.EmptyDocument -> "Die PDF-Datei enthält keine Seiten."
    is PdfToImagesResult.Failure.Unexpected -> "Die PDF-Datei konnte nicht in Bilder umgewandelt werden."
    PdfToImagesResult.Failure.OutOfMemory -> "Nicht genügend Arbeitsspeicher zum Umwandeln in Bilder."
    PdfToImagesResult.Failure.InsufficientStorage -> "Nicht genügend freier Speicherplatz für die Bilder."
}
