/*
 * Outcome of sharing images; the failures form their own sealed branch so that callers can handle
 * each one exhaustively.
 */
package de.valradex.wunddoku.pdf

sealed interface PdfImageShareResult {
    data object Success : PdfImageShareResult

    sealed interface Failure : PdfImageShareResult {
        data object NoImages : Failure

        data class UriResolutionFailed(val message: String) : Failure

        data object NoAppAvailable : Failure

        data class Unexpected(val message: String) : Failure
    }
}
