package de.valradex.wunddoku.pdf

import java.io.File

/**
 * Teilt ein bereits exportiertes PDF mit einer anderen App.
 */
interface PdfSharer {

    /**
     * Versendet [pdfFile].
     *
     * @param pdfFile zu versendende PDF-Datei
     * @return [PdfShareResult.Success] bei Erfolg, sonst das passende Fehler-Subtype
     */
    fun share(pdfFile: File): PdfShareResult
}

/** Deutsche Darstellung eines [PdfShareResult.Failure] fuer die UI. */
fun PdfShareResult.Failure.toUserMessage(): String = when (this) {
    is PdfShareResult.Failure.UriResolutionFailed ->
        "Die PDF-Datei konnte nicht zum Versenden freigegeben werden."
    // Singleton cases match by equality, classes need `is`. The attached message never reaches the
    // user.
    PdfShareResult.Failure.NoAppAvailable ->
        "Auf diesem Gerät ist keine App zum Versenden von PDFs installiert."
    is PdfShareResult.Failure.Unexpected ->
        "Die PDF-Datei konnte nicht versendet werden."
}
