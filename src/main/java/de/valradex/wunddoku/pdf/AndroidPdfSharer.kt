/*
 * Shares one PDF through the system chooser: the file is mapped to a content URI by the app's
 * FileProvider and sent with ACTION_SEND plus a read grant for the receiver. Unlike the opener, no
 * existence check runs before the URI is built.
 */
package de.valradex.wunddoku.pdf

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

/**
 * Teilt die erzeugte PDF-Datei über den Android-Standard-Share-Dialog.
 *
 * Verwendet [androidx.core.content.FileProvider], damit die Datei mit einem zeitlich begrenzten
 * Leserecht an die gewählte Zielanwendung (z. B. E-Mail-App) weitergegeben werden kann
 * (`FLAG_GRANT_READ_URI_PERMISSION`).
 */
class AndroidPdfSharer(private val context: Context) : PdfSharer {

    override fun share(pdfFile: File): PdfShareResult {
        // An IllegalArgumentException from getUriForFile ends the call early with
        // UriResolutionFailed, carrying the exception message or a German fallback.
        val uri = try {
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                pdfFile
            )
        } catch (e: IllegalArgumentException) {
            return PdfShareResult.Failure.UriResolutionFailed(
                e.message ?: "Uri konnte nicht erzeugt werden."
            )
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Wrapping the send intent in a chooser shows the app list each time instead of going to a
        // remembered default target.
        val chooser = Intent.createChooser(shareIntent, "PDF senden an")

        // ActivityNotFoundException maps to NoAppAvailable; SecurityException and every other
        // exception map to Unexpected with the exception message preferred.
        return try {
            context.startActivity(chooser)
            PdfShareResult.Success
        } catch (e: ActivityNotFoundException) {
            PdfShareResult.Failure.NoAppAvailable
        } catch (e: SecurityException) {
            PdfShareResult.Failure.Unexpected(e.message ?: "Zugriff auf die PDF-Datei wurde verweigert.")
        } catch (e: Exception) {
            PdfShareResult.Failure.Unexpected(e.message ?: "Unbekannter Fehler beim Versenden der PDF-Datei.")
        }
    }
}
