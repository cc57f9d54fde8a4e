/*
 * Holds the documentation edit screen's state as one data class of vals, with fields for loading,
 * photo import, signatures, PDF export, sharing and saving, plus two block counts derived from the
 * loaded documentation.
 */
package de.valradex.wunddoku.ui.documentation.edit

import de.valradex.wunddoku.domain.model.Documentation
import java.io.File

data class DocumentationEditUiState(
    val documentation: Documentation? = null,
    val expandedBlockId: String? = null,
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val isImportingPhotos: Boolean = false,
    val photoImportError: String? = null,
    val pendingDeletePhotoId: String? = null,
    val showAddSignature: Boolean = false,
    val signatureError: String? = null,
    val pendingDeleteSignatureId: String? = null,
    val isExportingPdf: Boolean = false,
    val exportMessage: String? = null,
    val exportedPdfFile: File? = null,
    val isSharing: Boolean = false,
    val shareError: String? = null,
    val showShareFormatDialog: Boolean = false,
    val imageFiles: List<File>? = null,
    val sharePdfFile: File? = null,
    val saveError: String? = null
) {
    /**
     * Returns 0 whenever documentation is null, including the default state where isLoading is
     * true, so callers need no null check.
     */
    val blockCount: Int
        get() = documentation?.blocks?.size ?: 0

    /**
     * Counts only blocks whose isEdited is true; with three blocks, one of them edited, this gives
     * 1 while blockCount gives 3.
     */
    val editedBlockCount: Int
        get() = documentation?.blocks?.count { it.isEdited } ?: 0
}
