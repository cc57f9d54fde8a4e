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
