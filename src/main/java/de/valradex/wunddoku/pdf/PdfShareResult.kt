package de.valradex.wunddoku.pdf

/**
 * Ergebnis des Versuchs, ein PDF ueber eine andere App zu versenden.
 */
sealed interface PdfShareResult {

    data object Success : PdfShareResult

    /**
     * Sealed so toUserMessage covers every case without else. Unlike opening, there is no
     * file-not-found case.
     */
    sealed interface Failure : PdfShareResult {

        /** Die Datei konnte nicht in ein FileProvider-URI umgewandelt werden. */
        data class UriResolutionFailed(val message: String) : Failure

        /** Es ist keine App installiert, die das PDF versenden kann. */
        data object NoAppAvailable : Failure

        /** Unerwarteter Fehler beim Versenden. */
        data class Unexpected(val message: String) : Failure
    }
}
