/*
 * Turns image files into content URIs from the app's FileProvider and hands them to the system
 * chooser as one multi-item JPEG send. Every failure path returns a PdfImageShareResult instead of
 * throwing, and an empty list stops before any URI is built.
 */
package de.valradex.wunddoku.pdf

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent

import androidx.core.content.FileProvider

import java.io.File

/**
 * Teilt Bilddateien als Einzelbilder über den Android-Share-Dialog.
 *
 * Verwendet [Intent.ACTION_SEND_MULTIPLE] mit `image/jpeg`.
 */
class AndroidPdfImageSharer(private val context: Context) : PdfImageSharer {

    override fun share(imageFiles: List<File>): PdfImageShareResult {
        if (imageFiles.isEmpty()) return PdfImageShareResult.Failure.NoImages

        val authority = "${context.packageName}.fileprovider"
        // The return inside map leaves share itself, so the first file the provider cannot map
        // aborts the whole share and no partial list is sent.
        val uris = imageFiles.map { file ->
            try {
                FileProvider.getUriForFile(context, authority, file)
            } catch (e: IllegalArgumentException) {
                return PdfImageShareResult.Failure.UriResolutionFailed(
                    e.message ?: "Uri konnte nicht erzeugt werden."
                )
            }
        }

        val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "image/jpeg"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // The read-grant flag also covers URIs in the intent's ClipData, so every image is
            // placed there; uris.first() cannot fail because empty input already returned
            // NoImages.
            val clipData = ClipData.newUri(context.contentResolver, "Wunddokumentation", uris.first())
            for (i in 1 until uris.size) {
                clipData.addItem(ClipData.Item(uris[i]))
            }
            this.clipData = clipData
        }

        val chooser = Intent.createChooser(shareIntent, "Bilder senden an")

        // ActivityNotFoundException becomes NoAppAvailable; SecurityException and any other
        // exception become Unexpected, keeping the exception message when present and otherwise a
        // German fallback.
        return try {
            context.startActivity(chooser)
            PdfImageShareResult.Success
        } catch (e: ActivityNotFoundException) {
            PdfImageShareResult.Failure.NoAppAvailable
        } catch (e: SecurityException) {
            PdfImageShareResult.Failure.Unexpected(
                e.message ?: "Zugriff auf die Bilddateien wurde verweigert."
            )
        } catch (e: Exception) {
            PdfImageShareResult.Failure.Unexpected(
                e.message ?: "Unbekannter Fehler beim Versenden der Bilder."
            )
        }
    }
}
