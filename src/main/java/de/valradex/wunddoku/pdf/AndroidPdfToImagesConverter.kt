package de.valradex.wunddoku.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import de.valradex.wunddoku.domain.error.FailureCategory

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

/**
 * Konvertiert eine vorhandene Wunddokumentations-PDF in Einzel-JPEG-Bilder über
 * [PdfRenderer].
 *
 * Speicherstrategie: Seiten werden sequentiell geöffnet, gerendert, in eine Datei
 * geschrieben und sofort per `recycle()` freigegeben, bevor die nächste Seite
 * verarbeitet wird. Es wird nie mehr als ein Seiten-Bitmap gleichzeitig im Speicher
 * gehalten.
 *
 * Ausgabeverzeichnis: `<filesDir>/pdf_images/<documentationId>/seite_01.jpg` …
 *
 * Fehlerbehandlung: Fehler werden über [FailureCategory] eingeordnet, z. B. ein
 * `OutOfMemoryError` als [PdfToImagesResult.Failure.OutOfMemory]. Alle bis zu diesem
 * Zeitpunkt erzeugten Dateien werden gelöscht.
 */
class AndroidPdfToImagesConverter(
    private val context: Context,
) : PdfToImagesConverter {

    override suspend fun convert(
        documentationId: String,
        pdfFile: File,
    ): PdfToImagesResult = withContext(Dispatchers.IO) {
        if (!pdfFile.exists()) return@withContext PdfToImagesResult.Failure.FileNotFound

        val outputDir = File(File(context.filesDir, "pdf_images"), documentationId)
        // Clears output from an earlier run so stale pages from a longer PDF do not remain beside
        // the new ones.
        outputDir.deleteRecursively()
        outputDir.mkdirs()

        runCatching {
            val pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            pfd.use { fd ->
                PdfRenderer(fd).use { renderer ->
                    if (renderer.pageCount == 0) {
                        // Returns from the use block, not from the function. Both handles still
                        // close, and the emptied directory is kept.
                        return@use PdfToImagesResult.Failure.EmptyDocument
                    }

                    val imageFiles = mutableListOf<File>()
                    // Converts points to pixels: 200/72 ≈ 2.78, so an A4 page of 595×842 pt
                    // renders as 1653×2339 px.
                    val scale = RENDER_DPI / POINTS_PER_INCH

                    for (pageIndex in 0 until renderer.pageCount) {
                        renderer.openPage(pageIndex).use { page ->
                            val width = (page.width * scale).roundToInt().coerceAtLeast(1)
                            val height = (page.height * scale).roundToInt().coerceAtLeast(1)

                            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                            // Undrawn areas stay transparent, and JPEG has no alpha, so the white
                            // fill keeps blank areas from turning black.
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                            // Two-digit numbering keeps up to 99 pages in name order.
                            val imageFile = File(outputDir, "seite_%02d.jpg".format(pageIndex + 1))
                            imageFile.outputStream().use { out ->
                                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
                            }
                            bitmap.recycle() // Speicher sofort freigeben.

                            imageFiles.add(imageFile)
                        }
                    }

                    PdfToImagesResult.Success(imageFiles)
                }
            }
        }.getOrElse { throwable ->
            if (throwable is CancellationException) throw throwable
            // Removes partial output so callers never see a half-written page set. Cancellation is
            // rethrown above and skips this step.
            outputDir.deleteRecursively()
            when (FailureCategory.of(throwable)) {
                FailureCategory.OUT_OF_MEMORY ->
                    PdfToImagesResult.Failure.OutOfMemory
                FailureCategory.OUT_OF_STORAGE ->
                    PdfToImagesResult.Failure.InsufficientStorage
                FailureCategory.OTHER ->
                    PdfToImagesResult.Failure.Unexpected(throwable.message ?: "Unbekannter Fehler bei der Bildkonvertierung.")
            }
        }
    }

    companion object {
        /** Rendering-Auflösung in DPI. */
        private const val RENDER_DPI = 200f
        /** Standard-Projektionsmaßstab für PDF-Seiten (1 pt = 1/72 inch). */
        private const val POINTS_PER_INCH = 72f
        private const val JPEG_QUALITY = 90
    }
}
