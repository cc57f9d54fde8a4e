package de.valradex.wunddoku.pdf

/**
 * Deletes exported PDFs and their rendered images.
 */
interface ExportedFilesCleaner {
    /** Removes all exported artifacts for a single documentation. */
    suspend fun deleteExportsFor(documentationId: String)

    /** Removes any artifacts older than the configured maximum age. */
    suspend fun deleteStaleFiles()

    /**
     * No-op implementation: both calls return immediately and leave every file in place.
     */
    object None : ExportedFilesCleaner {
        override suspend fun deleteExportsFor(documentationId: String) = Unit
        override suspend fun deleteStaleFiles() = Unit
    }
}
