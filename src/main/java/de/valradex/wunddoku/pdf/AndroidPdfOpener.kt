/*
 * Opens an existing PDF in another app: it checks that the file exists, maps it to a content URI
 * through the app's FileProvider, and starts an ACTION_VIEW intent with a temporary read grant.
 * Each failure comes back as a PdfOpenResult rather than an exception.
 */
package de.valradex.wunddoku.pdf

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

/**
 * Öffnet die erzeugte PDF-Datei über einen Intent in einer installierten PDF-Viewer-App.
 *
 * Verwendet [FileProvider], damit die Datei mit einem zeitlich begrenzten Leserecht an
 * andere Apps weitergegeben werden kann (`FLAG_GRANT_READ_URI_PERMISSION`).
 */
class AndroidPdfOpener(private val context: Context) : PdfOpener {

    override fun open(file: File): PdfOpenResult {
        if (!file.exists()) return PdfOpenResult.Failure.FileNotFound

        val uri = try {
            // The authority is built from the package name, so it must match the provider declared
            // for this package; a file outside the provider's configured paths makes getUriForFile
            // throw IllegalArgumentException.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
        } catch (e: IllegalArgumentException) {
            return PdfOpenResult.Failure.UriResolutionFailed(
                e.message ?: "Uri konnte nicht erzeugt werden."
            )
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // No chooser is used here, so the system resolves a viewer directly; the general Exception
        // catch comes last so the two specific cases keep their own results.
        return try {
            context.startActivity(intent)
            PdfOpenResult.Success
        } catch (e: ActivityNotFoundException) {
            PdfOpenResult.Failure.NoViewerAvailable
        } catch (e: SecurityException) {
            PdfOpenResult.Failure.Unexpected(e.message ?: "Zugriff auf die PDF-Datei wurde verweigert.")
        } catch (e: Exception) {
            PdfOpenResult.Failure.Unexpected(e.message ?: "Unbekannter Fehler beim Öffnen der PDF-Datei.")
        }
    }
}
