/*
 * Models the outcome of turning a PDF into image files: either Success with the produced files or
 * one of several Failure kinds, including a free-text Unexpected case.
 */
package de.valradex.wunddoku.pdf

import java.io.File

sealed interface PdfToImagesResult {
    data class Success(val imageFiles: List<File>) : PdfToImagesResult

    sealed interface Failure : PdfToImagesResult {
        data object FileNotFound : Failure

        data object EmptyDocument : Failure

        data class Unexpected(val message: String) : Failure

        data object OutOfMemory : Failure

        data object InsufficientStorage : Failure
    }
}
