/*
 * Declares the contract for writing a PdfExportModel to a PDF and turns each PdfExportError case
 * into a German message for display. The when has no else branch, so a new error subtype needs its
 * own message here before it compiles.
 */
package de.valradex.wunddoku.pdf

/**
 * Serialisiert ein [PdfExportModel] in eine PDF-Datei.
 */
interface DocumentationPdfExporter {
    suspend fun export(model: PdfExportModel): PdfExportResult
}

fun PdfExportError.toUserMessage(): String = when (this) {
    is PdfExportError.DocumentationNotFound -> "Die Dokumentation wurde nicht gefunden."
    is PdfExportError.DirectoryCreationFailed -> "Zielverzeichnis konnte nicht angelegt werden."
    is PdfExportError.WriteFailed -> "Beim Schreiben der PDF-Datei ist ein Fehler aufgetreten."
    is PdfExportError.Unexpected -> "Es ist ein unerwarteter Fehler aufgetreten."
    is PdfExportError.OutOfMemory -> "Nicht genügend Arbeitsspeicher. Bitte andere Apps schließen oder weniger Fotos verwenden."
    is PdfExportError.InsufficientStorage -> "Nicht genügend freier Speicherplatz auf dem Gerät."
}
