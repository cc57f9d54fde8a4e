package de.valradex.wunddoku.ui.documentation.edit

import de.valradex.wunddoku.domain.model.Documentation
import java.io.File

/**
 * isLoading starts true, so a fresh state is shown as loading until documentation is set.
 */
data class DocumentationEditUiState(
    val documentation: Documentation? = null,
    val expandedBlockId: String? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
    val photoImportInProgress: Boolean = false,
    val photoImportError: String? = null,
    val pendingDeletePhotoId: String? = null,
    val showAddSignatureDialog: Boolean = false,
    val signatureError: String? = null,
    val pendingDeleteSignatureId: String? = null,
    val pdfExportInProgress: Boolean = false,
    val pdfExportMessage: String? = null,
    val lastExportedPdfFile: File? = null,
    val shareInProgress: Boolean = false,
    val shareMessage: String? = null,
    val showShareFormatDialog: Boolean = false,
    val imagesToShare: List<File>? = null,
    val pdfToShare: File? = null,
    val saveError: String? = null
) {
    /**
     * Both counts are 0 while documentation is null, so callers need no null check.
     */
    val blockCount: Int
        get() = documentation?.blocks?.size ?: 0

    val editedBlockCount: Int
        get() = documentation?.blocks?.count { it.isEdited } ?: 0
}
