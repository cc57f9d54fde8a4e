package de.valradex.wunddoku.pdf

/**
 * The reason of a [PdfExportResult.Failure]. Sealed, so toUserMessage must cover each case.
 */
sealed interface PdfExportError {
    data object DocumentationNotFound : PdfExportError

    data class DirectoryCreationFailed(val path: String) : PdfExportError

    data class WriteFailed(val message: String) : PdfExportError

    data class Unexpected(val message: String) : PdfExportError

    data object OutOfMemory : PdfExportError

    data object InsufficientStorage : PdfExportError
}
