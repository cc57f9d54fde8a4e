package de.valradex.wunddoku.pdf

/**
 * Ergebnis des Versuchs, ein PDF mit einer externen App anzuzeigen.
 *
 * Sealed Interface statt Exceptions: Der Aufrufer behandelt alle
 * Fehlerfaelle im `when`. Die UI uebersetzt [Failure] in eine deutsche
 * Fehlermeldung (siehe `toUserMessage`).
 */
sealed interface PdfOpenResult {

    /** Das PDF ist angezeigt worden. */
    data object Success : PdfOpenResult

    /**
     * Sealed so a `when` over failures needs no else branch. toUserMessage never shows the message
     * fields; every case gets a fixed sentence.
     */
    sealed interface Failure : PdfOpenResult {

        /** Die PDF-Datei ist nicht am erwarteten Pfad vorhanden. */
        data object FileNotFound : Failure

        /** Die Datei konnte nicht in ein FileProvider-URI umgewandelt werden. */
        data class UriResolutionFailed(val message: String) : Failure

        /** Es ist keine App installiert, die PDFs anzeigen kann. */
        data object NoViewerAvailable : Failure

        /** Unerwarteter Fehler beim Oeffnen. */
        data class Unexpected(val message: String) : Failure
    }
}
