/*
 * Deletes exported PDFs and rendered images under filesDir, and camera captures under cacheDir,
 * either for one documentation id or by age. All file work runs on Dispatchers.IO. Each root is
 * handled inside its own runCatching, so a failure in one root does not stop the others and no
 * exception reaches the caller.
 */
package de.valradex.wunddoku.pdf

import de.valradex.wunddoku.media.SafePaths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Cleans the PDF output directory, the rendered image directory and the camera
 * capture cache. Per-documentation directories are resolved via [SafePaths].
 */
class InternalExportedFilesCleaner(
    filesDir: File,
    cacheDir: File,
    private val exportMaxAgeMillis: Long = DEFAULT_EXPORT_MAX_AGE_MILLIS,
    private val captureMaxAgeMillis: Long = DEFAULT_CAPTURE_MAX_AGE_MILLIS,
    private val now: () -> Long = System::currentTimeMillis,
) : ExportedFilesCleaner {

    private val pdfRoot = File(filesDir, "pdf")
    private val imagesRoot = File(filesDir, "pdf_images")
    private val captureDir = File(cacheDir, "camera")

    override suspend fun deleteExportsFor(documentationId: String) {
        withContext(Dispatchers.IO) {
            listOf(pdfRoot, imagesRoot).forEach { root ->
                runCatching {
                    // If resolving or deleting throws, runCatching skips only this root.
                    val dir = SafePaths.resolveChild(root, documentationId)
                    dir.deleteRecursively()
                }
            }
        }
    }

    override suspend fun deleteStaleFiles() {
        withContext(Dispatchers.IO) {
            // A single clock reading keeps all three cutoffs relative to the same moment.
            val currentTime = now()
            // With the 7-day default, a file modified 8 days ago has lastModified below the cutoff
            // and is deleted; one modified 6 days ago is kept.
            val pdfCutoff = currentTime - exportMaxAgeMillis
            runCatching { deleteOlderThan(pdfRoot, pdfCutoff) }
            runCatching { deleteOlderThan(imagesRoot, pdfCutoff) }
            runCatching {
                val captureCutoff = currentTime - captureMaxAgeMillis
                deleteOlderThan(captureDir, captureCutoff)
            }
        }
    }

    /**
     * Files are compared strictly against the cutoff. Subdirectories are pruned first and then
     * removed only if empty, whatever their age. The given root itself is never deleted. A missing
     * or unreadable directory makes listFiles return null and ends the call.
     */
    private fun deleteOlderThan(dir: File, cutoff: Long) {
        val children = dir.listFiles() ?: return
        for (child in children) {
            if (child.isDirectory) {
                deleteOlderThan(child, cutoff)
                val remaining = child.listFiles()
                if (remaining == null || remaining.isEmpty()) {
                    child.delete()
                }
            } else if (child.lastModified() < cutoff) {
                child.delete()
            }
        }
    }

    companion object {
        // Default maximum age of exported PDFs and rendered images (7 days).
        const val DEFAULT_EXPORT_MAX_AGE_MILLIS: Long = 7L * 24L * 60L * 60L * 1000L

        // Default maximum age of camera capture files (1 day).
        const val DEFAULT_CAPTURE_MAX_AGE_MILLIS: Long = 24L * 60L * 60L * 1000L
    }
}
