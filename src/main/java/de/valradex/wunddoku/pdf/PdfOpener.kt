package de.valradex.wunddoku.pdf

import java.io.File

/**
 * Zeigt ein bereits existierendes PDF mit einer externen App an.
 *
 * Die Datei wird weder neu geschrieben noch geteilt; dieses Interface
 * oeffnet nur.
 */
interface PdfOpener {

    /**
     * Oeffnet [file] zur Anzeige.
     *
     * @param file anzuzeigende PDF-Datei
     * @return [PdfOpenResult.Success] bei Erfolg, sonst das passende Fehler-Subtype
     */
    fun open(file: File): PdfOpenResult
}

/** Deutsche Darstellung eines [PdfOpenResult.Failure] fuer die UI. */
fun PdfOpenResult.Failure.toUserMessage(): String = when (this) {
    // There is no else branch, so a new Failure subtype breaks compilation here until it gets its
    // own message.
    PdfOpenResult.Failure.FileNotFound ->
        "Die PDF-Datei wurde nicht gefunden. Bitte die Dokumentation erneut exportieren."
    is PdfOpenResult.Failure.UriResolutionFailed ->
        "Die PDF-Datei konnte nicht zur Anzeige freigegeben werden."
    PdfOpenResult.Failure.NoViewerAvailable ->
        "Auf diesem Gerät ist keine App zum Anzeigen von PDF-Dateien installiert."
    is PdfOpenResult.Failure.Unexpected ->
        "Die PDF-Datei konnte nicht geöffnet werden."
}
