/*
 * Defines image sharing as a call that returns a typed result, and maps each failure to a fixed
 * German message for the user.
 */
package de.valradex.wunddoku.pdf

import java.io.File

interface PdfImageSharer {
    fun share(imageFiles: List<File>): PdfImageShareResult
}

/**
 * The when has no else branch, so a new Failure subtype won't compile until it gets a message
 * here; the message fields are never shown to the user.
 */
fun PdfImageShareResult.Failure.toUserMessage(): String =
    when (this) {
        is PdfImageShareResult.Failure.NoImages -> {
            "Es sind keine Bilder zum Versenden vorhanden."
        }
        is PdfImageShareResult.Failure.UriResolutionFailed -> {
            "Die Bilder konnten nicht zum Versenden freigegeben werden."
        }
        is PdfImageShareResult.Failure.NoAppAvailable -> {
            "Auf diesem Gerät ist keine App zum Versenden von Bildern installiert."
        }
        is PdfImageShareResult.Failure.Unexpected -> {
            "Die Bilder konnten nicht versendet werden."
        }
    }
