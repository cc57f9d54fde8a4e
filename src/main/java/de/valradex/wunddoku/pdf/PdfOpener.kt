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
