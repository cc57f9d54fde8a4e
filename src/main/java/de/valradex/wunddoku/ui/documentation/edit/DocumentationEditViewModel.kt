package de.valradex.wunddoku.ui.documentation.edit

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.toRoute
import de.valradex.wunddoku.data.repository.DocumentationRepository
import de.valradex.wunddoku.data.repository.WoundCarerRepository
import de.valradex.wunddoku.di.wunddokuApplication
import de.valradex.wunddoku.domain.error.FailureCategory
import de.valradex.wunddoku.domain.model.WoundCarer
import de.valradex.wunddoku.pdf.PdfExportResult
import de.valradex.wunddoku.pdf.PdfToImagesResult
import de.valradex.wunddoku.pdf.toUserMessage
import de.valradex.wunddoku.ui.navigation.Screen
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Drives the edit documentation screen: inserting and removing photos,
 * toggling checklist item values, editing free text, expanding blocks,
 * adding and removing signatures, and exporting the documentation to PDF.
 *
 * <p>Free-text edits are shown in the UI immediately and persisted after a
 * short debounce.
 */
class DocumentationEditViewModel(
    private val documentationId: String,
    private val repository: DocumentationRepository,
    private val woundCarerRepository: WoundCarerRepository,
) : ViewModel() {

    /** Serialises photo-import jobs so only one runs at a time. */
    private val photoImportMutex = Mutex()

    /** Counts import jobs that are currently running or waiting. */
    private val pendingPhotoImports = AtomicInteger(0)

    private val _uiState = MutableStateFlow(DocumentationEditUiState())
    val uiState: StateFlow<DocumentationEditUiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends. The buffer lets it succeed from the UI while the collector is still
     * busy persisting. If more than 64 emissions are unconsumed, tryEmit returns false and that
     * pair is not emitted, though pendingFreeText still holds the text.
     */
    private val freeTextChanges = MutableSharedFlow<Pair<String, String>>(extraBufferCapacity = 64)

    /**
     * Latest in-memory free text per checkItemStateId that has not been
     * persisted yet.
     *
     * <p>[refreshFromDatabase] merges these values over whatever the
     * repository returned, so a reload does not drop unsaved edits.
     */
    private val pendingFreeText = mutableMapOf<String, String>()

    init {
        // Loading runs in its own coroutine because the collector below never completes.
        viewModelScope.launch { loadDocumentation() }
        observeFreeTextChanges()
    }

    private suspend fun loadDocumentation() {
        // An earlier load error is cleared so a retry does not show a stale message while loading.
        _uiState.update { it.copy(isLoading = true, loadError = null) }
        val documentation = try {
            repository.getFullDocumentation(documentationId)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            _uiState.update {
                it.copy(isLoading = false, loadError = "Dokumentation konnte nicht geladen werden.")
            }
            return
        }
        _uiState.update { state ->
            when {
                // A null result without an exception means the documentation does not exist.
                documentation != null -> state.copy(
                    isLoading = false,
                    documentation = documentation,
                )
                else -> state.copy(isLoading = false, loadError = "Dokumentation nicht gefunden.")
            }
        }
    }

    private fun observeFreeTextChanges() {
        viewModelScope.launch {
            // debounce runs over the whole stream, not per item. If a second item is edited within
            // 300 ms, only the later pair is emitted, so every text still in pendingFreeText is
            // persisted, the earlier item's too. The snapshot guards against removals meanwhile.
            freeTextChanges
                .debounce(FREE_TEXT_DEBOUNCE_MS)
                .collect {
                    for ((checkItemStateId, text) in pendingFreeText.toMap()) {
                        persistFreeText(checkItemStateId, text)
                    }
                }
        }
    }

    internal suspend fun persistFreeText(checkItemStateId: String, text: String) {
        try {
            repository.updateFreeText(checkItemStateId, text)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // On failure the entry stays in pendingFreeText, so a later refresh or flush still has
            // the text.
            reportSaveFailure(e)
            return
        }
        // Only clear the pending entry if nothing was typed
        // for this item while the update was in flight;
        // otherwise that newer value must still survive.
        if (pendingFreeText[checkItemStateId] == text) {
            pendingFreeText.remove(checkItemStateId)
        }
    }

    /**
     * Shows a save error whose text depends on the failure category of [cause].
     */
    private fun reportSaveFailure(
        cause: Throwable?,
        fallback: String = "Die Änderung konnte nicht gespeichert werden.",
    ) {
        // A null cause, or any category other than the two listed, gets the fallback text.
        val message = when (cause?.let { FailureCategory.of(it) }) {
            FailureCategory.OUT_OF_STORAGE -> "Nicht genügend Speicherplatz - " +
                "die Änderung konnte nicht gespeichert werden."
            FailureCategory.OUT_OF_MEMORY -> "Nicht genügend Arbeitsspeicher - " +
                "die Änderung konnte nicht gespeichert werden."
            else -> fallback
        }
        _uiState.update { it.copy(saveError = message) }
    }

    /**
     * Re-fetches the documentation after a persistence failure and
     * re-applies any in-memory free-text edit that had not been saved yet.
     */
    private suspend fun refreshFromDatabase() {
        val documentation = try {
            repository.getFullDocumentation(documentationId)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        } ?: return
        // When no edit is pending, the repository result is shown unchanged. Otherwise, every item
        // with an unsaved text gets that text instead of the stored one.
        val merged = if (pendingFreeText.isEmpty()) {
            documentation
        } else {
            documentation.copy(
                blocks = documentation.blocks.map { block ->
                    block.copy(
                        items = block.items.map { item ->
                            pendingFreeText[item.checkItemStateId]
                                ?.let { item.copy(freeTextValue = it) } ?: item
                        },
                    )
                },
            )
        }
        _uiState.update { it.copy(documentation = merged) }
    }

    /** Dismisses the current save error banner. */
    fun dismissSaveError() {
        _uiState.update { it.copy(saveError = null) }
    }

    /**
     * Called when the user types into a free-text row of a checklist item.
     *
     * @param checkItemStateId Identifies the checklist item.
     * @param text The current text of the field.
     */
    fun onFreeTextChanged(checkItemStateId: String, text: String) {
        updateLocalFreeText(checkItemStateId, text)
        // This must be recorded before emitting. persistFreeText compares against this entry
        // afterwards to decide whether the saved text is still the latest.
        pendingFreeText[checkItemStateId] = text
        // The UI state has already been updated above, so the field shows the text even if
        // persisting is delayed or fails.
        freeTextChanges.tryEmit(checkItemStateId to text)
    }

    private fun updateLocalFreeText(checkItemStateId: String, text: String) {
        _uiState.update { state ->
            val documentation = state.documentation
                ?: return@update state
            state.copy(
                documentation = documentation.copy(
                    blocks = documentation.blocks.map { block ->
                        block.copy(
                            items = block.items.map { item ->
                                if (item.checkItemStateId == checkItemStateId) {
                                    item.copy(freeTextValue = text)
                                } else item
                            },
                        )
                    },
                ),
            )
        }
    }

    /**
     * Called when the user toggles the check box of a checklist item.
     *
     * <p>A persistence failure surfaces an error message and triggers a
     * reload so the UI does not keep showing a checked state that was not
     * stored.
     *
     * @param checkItemStateId Identifies the checklist item.
     * @param checked Whether the item is now checked.
     */
    fun onCheckedChanged(checkItemStateId: String, checked: Boolean) {
        // The checked state is shown before it is stored. If storing fails, the refresh below
        // replaces it with the stored value and keeps unsaved free text.
        _uiState.update { state ->
            val documentation = state.documentation
                ?: return@update state
            state.copy(
                documentation = documentation.copy(
                    blocks = documentation.blocks.map { block ->
                        block.copy(
                            items = block.items.map { item ->
                                if (item.checkItemStateId == checkItemStateId) {
                                    item.copy(checked = checked)
                                } else item
                            },
                        )
                    },
                ),
            )
        }
        viewModelScope.launch {
            try {
                repository.setChecked(checkItemStateId, checked)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportSaveFailure(e)
                refreshFromDatabase()
            }
        }
    }

    /**
     * Expands or collapses a block in the checklist accordion.
     *
     * @param blockStateId Identifies the block.
     */
    fun toggleBlockExpanded(blockStateId: String) {
        _uiState.update { state ->
            state.copy(
                expandedBlockId = if (state.expandedBlockId == blockStateId) null else blockStateId,
            )
        }
    }

    /**
     * Adds the photos the user picked from the gallery.
     *
     * @param uris Content URIs returned by the system photo picker.
     */
    fun onPhotosPicked(uris: List<Uri>) {
        importPhotos(uris) {}
    }

    /**
     * Adds the photo the user just captured with the camera.
     *
     * @param uri The provider URI of the captured picture.
     * @param cleanup Called once the import has finished, whether it
     *     succeeded or not.
     */
    fun onCameraPhotoCaptured(uri: Uri, cleanup: () -> Unit) {
        importPhotos(listOf(uri), cleanup)
    }

    /**
     * Imports selected or captured images one at a time.
     *
     * <p>An image that fails to import does not affect the other images:
     * each one is handled separately. [photoImportMutex] keeps two
     * concurrent import jobs from running at the same time.
     *
     * @param uris Content URIs of the images to import.
     * @param cleanup Called once this import has finished, whether it
     *     succeeded or not.
     */
    private fun importPhotos(uris: List<Uri>, cleanup: () -> Unit) {
        if (uris.isEmpty()) {
            // Cleanup runs even for an empty list, so callers can rely on it being invoked exactly
            // once per call.
            runCatching(cleanup)
            return
        }
        viewModelScope.launch {
            // The flag is set before waiting on the mutex, so a job queued behind another import
            // already shows progress.
            _uiState.update { it.copy(isImportingPhotos = true, photoImportError = null) }
            // This counter, not the mutex, decides when the progress flag is cleared. With two
            // queued jobs, the first one to finish brings it to 1 and the flag stays set until the
            // second reaches 0.
            pendingPhotoImports.incrementAndGet()
            try {
                photoImportMutex.withLock {
                    // These counters belong to this job only. Another queued job does not add to
                    // them.
                    var failed = 0
                    var oomFailures = 0
                    var storageFailures = 0
                    for (uri in uris) {
                        try {
                            repository.addPhoto(documentationId, uri)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (oomOrOther: Throwable) {
                            failed++
                            if (FailureCategory.of(oomOrOther) == FailureCategory.OUT_OF_MEMORY) {
                                oomFailures++
                            }
                            if (FailureCategory.of(oomOrOther) == FailureCategory.OUT_OF_STORAGE) {
                                storageFailures++
                            }
                            // Only the exception type is logged, not its message.
                            Log.w("DocumentationEdit", "Fotoimport fehlgeschlagen: ${oomOrOther::class.simpleName}")
                        }
                    }
                    // The documentation is reloaded once after all URIs, not per image. If the
                    // reload fails, the previously shown documentation is kept.
                    val documentation = try {
                        repository.getFullDocumentation(documentationId)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        null
                    }
                    // When both kinds occurred, the storage shortage wins over the memory
                    // shortage.
                    val memorySuffix = when {
                        storageFailures > 0 -> " Nicht genügend Speicherplatz."
                        oomFailures > 0 -> " Nicht genügend Arbeitsspeicher."
                        else -> ""
                    }
                    _uiState.update { state ->
                        state.copy(
                            documentation = documentation ?: state.documentation,
                            photoImportError = when {
                                // Example: 2 of 5 images failing, one of them for lack of storage,
                                // gives "2 von 5 Bild(ern) konnten nicht importiert werden. Nicht
                                // genügend Speicherplatz."
                                failed > 0 -> "$failed von ${uris.size} Bild(ern) " +
                                    "konnten nicht importiert werden.$memorySuffix"
                                else -> state.photoImportError
                            },
                        )
                    }
                }
            } finally {
                // CancellationException propagates - the finally block does
                // not suppress it.
                // runCatching so a failing cleanup cannot escape the
                // launched coroutine as an uncaught exception.
                runCatching(cleanup)
                // Only the last running or waiting job clears the flag.
                if (pendingPhotoImports.decrementAndGet() == 0) {
                    _uiState.update { state ->
                        state.copy(isImportingPhotos = false)
                    }
                }
            }
        }
    }

    /**
     * Reports that no camera app could be started.
     */
    fun onCameraUnavailable() {
        _uiState.update { state ->
            state.copy(photoImportError = "Es konnte keine Kamera-App gestartet werden.")
        }
    }

    /**
     * Dismisses the photo import error message.
     */
    fun dismissPhotoImportError() {
        _uiState.update { state -> state.copy(photoImportError = null) }
    }

    /**
     * Asks the user to confirm removal of a photo.
     *
     * @param photoId Identifies the photo.
     */
    fun requestDeletePhoto(photoId: String) {
        _uiState.update { state -> state.copy(pendingDeletePhotoId = photoId) }
    }

    /**
     * Dismisses the photo-removal confirmation without removing anything.
     */
    fun dismissDeletePhoto() {
        _uiState.update { state -> state.copy(pendingDeletePhotoId = null) }
    }

    /**
     * Removes the photo that is pending confirmation.
     *
     * <p>A removal failure surfaces an error message.
     */
    fun confirmDeletePhoto() {
        // The id is read before launching, so a later request or dismiss does not change which
        // photo this call removes.
        val photoId = _uiState.value.pendingDeletePhotoId ?: return
        viewModelScope.launch {
            try {
                repository.removePhoto(photoId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportSaveFailure(e, fallback = "Das Foto konnte nicht gelöscht werden.")
            }
            // The reload also runs after a failed removal, so the list shows what storage actually
            // holds. The confirmation is cleared in both cases.
            val documentation = try {
                repository.getFullDocumentation(documentationId)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
            _uiState.update { state ->
                state.copy(
                    documentation = documentation ?: state.documentation,
                    pendingDeletePhotoId = null,
                )
            }
        }
    }

    /**
     * Opens the dialog for adding a signature.
     */
    fun requestAddSignature() {
        _uiState.update { state -> state.copy(showAddSignature = true) }
    }

    /**
     * Closes the add-signature dialog.
     */
    fun dismissAddSignature() {
        _uiState.update { state -> state.copy(showAddSignature = false) }
    }

    /**
     * Persists a drawn signature.
     *
     * <p>A domain rejection is reported back into the still-open dialog as
     * [DocumentationEditUiState.signatureError] with its own message so it
     * can be corrected. Any other failure is reported there as well, with a
     * message depending on its failure category.
     *
     * @param signerName The name the user entered for the signer.
     * @param bitmap The drawn signature.
     */
    fun saveSignature(signerName: String, bitmap: Bitmap) {
        viewModelScope.launch {
            try {
                repository.saveSignature(documentationId, signerName, bitmap)
                val documentation = repository.getFullDocumentation(documentationId)
                _uiState.update { state ->
                    state.copy(
                        documentation = documentation ?: state.documentation,
                        showAddSignature = false,
                    )
                }
            } catch (e: IllegalArgumentException) {
                _uiState.update { state ->
                    state.copy(signatureError = e.message ?: "Signatur konnte nicht gespeichert werden.")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // This when lists every FailureCategory without an else. A new category therefore
                // has to be handled here before this compiles.
                val message = when (FailureCategory.of(e)) {
                    FailureCategory.OUT_OF_STORAGE ->
                        "Nicht genügend Speicherplatz - die Signatur konnte nicht gespeichert werden."
                    FailureCategory.OUT_OF_MEMORY ->
                        "Nicht genügend Arbeitsspeicher - die Signatur konnte nicht gespeichert werden."
                    FailureCategory.OTHER -> "Die Signatur konnte nicht gespeichert werden."
                }
                _uiState.update { state ->
                    state.copy(signatureError = message)
                }
            }
        }
    }

    /**
     * Dismisses the signature error message.
     */
    fun dismissSignatureError() {
        _uiState.update { state -> state.copy(signatureError = null) }
    }

    /**
     * Asks the user to confirm removal of a signature.
     *
     * @param signatureId Identifies the signature.
     */
    fun requestDeleteSignature(signatureId: String) {
        _uiState.update { state -> state.copy(pendingDeleteSignatureId = signatureId) }
    }

    /**
     * Dismisses the signature-removal confirmation without removing anything.
     */
    fun dismissDeleteSignature() {
        _uiState.update { state -> state.copy(pendingDeleteSignatureId = null) }
    }

    /**
     * Removes the signature that is pending confirmation.
     *
     * <p>A removal failure surfaces an error message.
     */
    fun confirmDeleteSignature() {
        // The id is read before launching, so a later request or dismiss does not change which
        // signature is removed.
        val signatureId = _uiState.value.pendingDeleteSignatureId ?: return
        viewModelScope.launch {
            try {
                repository.removeSignature(signatureId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportSaveFailure(e, fallback = "Die Signatur konnte nicht gelöscht werden.")
            }
            // The reload runs even after a failed removal, and the pending confirmation is cleared
            // either way.
            val documentation = try {
                repository.getFullDocumentation(documentationId)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            }
            _uiState.update { state ->
                state.copy(
                    documentation = documentation ?: state.documentation,
                    pendingDeleteSignatureId = null,
                )
            }
        }
    }

    /**
     * Creates the export PDF of the documentation.
     *
     * <p>The outcome is reported back together with the created file.
     */
    fun exportPdf() {
        viewModelScope.launch {
            _uiState.update {
                // The previous file is cleared so the screen does not act again on a file from an
                // earlier export.
                it.copy(isExportingPdf = true, exportMessage = null, exportedPdfFile = null)
            }
            when (val result = repository.exportPdf(documentationId)) {
                is PdfExportResult.Success -> _uiState.update { state ->
                    state.copy(
                        isExportingPdf = false,
                        exportMessage = "PDF erfolgreich erstellt",
                        exportedPdfFile = result.file,
                    )
                }
                is PdfExportResult.Failure -> _uiState.update { state ->
                    state.copy(
                        isExportingPdf = false,
                        exportMessage = "PDF-Erzeugung fehlgeschlagen: " +
                            result.error.toUserMessage(),
                        exportedPdfFile = null,
                    )
                }
            }
        }
    }

    /**
     * Dismisses the PDF-export feedback message.
     */
    fun dismissPdfExportMessage() {
        _uiState.update { state -> state.copy(exportMessage = null) }
    }

    /**
     * Asks the user how to share the documentation.
     */
    fun requestShareFormatChoice() {
        _uiState.update { state -> state.copy(showShareFormatDialog = true) }
    }

    /**
     * Dismisses the share-format chooser without sharing anything.
     */
    fun dismissShareFormatDialog() {
        _uiState.update { state -> state.copy(showShareFormatDialog = false) }
    }

    /**
     * Shares the documentation as images.
     */
    fun shareAsImages() {
        _uiState.update { state -> state.copy(showShareFormatDialog = false) }
        exportAndShareAsImages()
    }

    /**
     * Shares the documentation as a PDF file.
     */
    fun shareAsPdf() {
        _uiState.update { state -> state.copy(showShareFormatDialog = false) }
        exportAndSharePdf()
    }

    private fun exportAndShareAsImages() {
        viewModelScope.launch {
            // Old image files are cleared first, so a failed run leaves no stale share request
            // behind.
            _uiState.update { it.copy(isSharing = true, shareError = null, imageFiles = null) }
            when (val pdfResult = repository.exportPdf(documentationId)) {
                is PdfExportResult.Failure -> {
                    _uiState.update { state ->
                        state.copy(
                            isSharing = false,
                            shareError = "PDF-Erzeugung fehlgeschlagen: " +
                                pdfResult.error.toUserMessage(),
                        )
                    }
                }
                is PdfExportResult.Success -> {
                    // Images are only produced from a PDF that was exported successfully in this
                    // run.
                    when (val imageResult = repository.convertPdfToImages(documentationId, pdfResult.file)) {
                        is PdfToImagesResult.Success -> _uiState.update { state ->
                            state.copy(isSharing = false, imageFiles = imageResult.imageFiles)
                        }
                        is PdfToImagesResult.Failure -> _uiState.update { state ->
                            state.copy(
                                isSharing = false,
                                shareError = "Bildexport fehlgeschlagen: " +
                                    imageResult.toUserMessage(),
                            )
                        }
                    }
                }
            }
        }
    }

    private fun exportAndSharePdf() {
        viewModelScope.launch {
            // The old file is cleared first, so only a file from this run can trigger the share
            // sheet.
            _uiState.update { it.copy(isSharing = true, shareError = null, sharePdfFile = null) }
            when (val result = repository.exportPdf(documentationId)) {
                is PdfExportResult.Success -> _uiState.update { state ->
                    state.copy(isSharing = false, sharePdfFile = result.file)
                }
                is PdfExportResult.Failure -> _uiState.update { state ->
                    state.copy(
                        isSharing = false,
                        shareError = "PDF-Erzeugung fehlgeschlagen: " + result.error.toUserMessage(),
                    )
                }
            }
        }
    }

    /**
     * Clears the pending image-share request once the screen has launched
     * the system share sheet for it.
     */
    fun onImageShareHandled() {
        // This must be called after the share sheet is launched; otherwise the same files would
        // trigger it again on the next state collection.
        _uiState.update { state -> state.copy(imageFiles = null) }
    }

    /**
     * Clears the pending PDF-share request once the screen has launched
     * the system share sheet for it.
     */
    fun onPdfShareHandled() {
        // Until this is cleared, the same file stays a pending share request.
        _uiState.update { state -> state.copy(sharePdfFile = null) }
    }

    /**
     * Dismisses the share error message.
     */
    fun dismissShareMessage() {
        _uiState.update { state -> state.copy(shareError = null) }
    }

    /**
     * Loads the thumbnail of a photo.
     *
     * @param documentationId Identifies the documentation the photo belongs to.
     * @param fileName The file name of the photo.
     * @return The decoded thumbnail, or `null`.
     */
    suspend fun loadPhotoThumbnail(documentationId: String, fileName: String): Bitmap? =
        repository.loadPhotoThumbnail(documentationId, fileName)

    /**
     * Loads a photo in full size, limited to the requested bounds.
     *
     * @param documentationId Identifies the documentation the photo belongs to.
     * @param fileName The file name of the photo.
     * @param maxWidthPx Upper bound for the decoded width.
     * @param maxHeightPx Upper bound for the decoded height.
     * @return The decoded photo, or `null`.
     */
    suspend fun loadPhotoFullSize(
        documentationId: String,
        fileName: String,
        maxWidthPx: Int,
        maxHeightPx: Int
    ): Bitmap? = repository.loadPhotoFullSize(documentationId, fileName, maxWidthPx, maxHeightPx)

    /**
     * Loads a stored signature.
     *
     * @param documentationId Identifies the documentation the signature belongs to.
     * @param fileName The file name of the signature.
     * @return The decoded signature, or `null`.
     */
    suspend fun loadSignatureBitmap(documentationId: String, fileName: String): Bitmap? =
        repository.loadSignatureBitmap(documentationId, fileName)

    /**
     * Returns the most recently used wound carer.
     */
    suspend fun getDefaultWoundCarer(): WoundCarer? = woundCarerRepository.getMostRecentlyUsed()

    /**
     * Searches the stored wound carers.
     *
     * @param query The search term typed so far.
     */
    suspend fun searchWoundCarers(query: String): List<WoundCarer> =
        woundCarerRepository.search(query)

    /**
     * Loads the stored signature of a wound carer.
     *
     * @param woundCarerId Identifies the wound carer.
     * @param fileName The file name of the signature.
     */
    suspend fun loadWoundCarerSignatureBitmap(woundCarerId: String, fileName: String): Bitmap? =
        woundCarerRepository.loadSignatureBitmap(woundCarerId, fileName)

    /**
     * Writes all pending free-text edits to the repository immediately,
     * without waiting for the debounce interval.
     *
     * <p>The method is a no-op if there are no pending edits.
     */
    fun flushPendingChanges() {
        if (pendingFreeText.isEmpty()) return
        // This takes a snapshot, because the loop suspends on each update and persistFreeText may
        // remove entries from pendingFreeText in the meantime. Iterating the live map would then
        // fail.
        val toFlush = pendingFreeText.toMap()
        viewModelScope.launch {
            try {
                // The first failing update ends the loop. The entry that failed and all entries
                // after it stay in pendingFreeText.
                for ((checkItemStateId, text) in toFlush) {
                    repository.updateFreeText(checkItemStateId, text)
                    // Only clear the entry if nothing newer was typed while this
                    // update was in flight.
                    if (pendingFreeText[checkItemStateId] == text) {
                        pendingFreeText.remove(checkItemStateId)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // A null cause never matches a failure category, so this always shows the generic
                // fallback message.
                reportSaveFailure(null)
            }
        }
    }

    companion object {
        /**
         * This is the quiet period after the last keystroke before the latest free text is
         * written.
         */
        private const val FREE_TEXT_DEBOUNCE_MS = 300L

        /**
         * Factory that creates the view model with the repositories from the
         * application container and the documentation id from the navigation route.
         */
        fun factory(): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val container = wunddokuApplication().container
                val savedStateHandle = createSavedStateHandle()
                // The documentation id comes from the typed navigation route, so this view model
                // must be created on a Screen.DocumentationEdit destination.
                val route = savedStateHandle.toRoute<Screen.DocumentationEdit>()
                DocumentationEditViewModel(
                    documentationId = route.documentationId,
                    repository = container.documentationRepository,
                    woundCarerRepository = container.woundCarerRepository,
                )
            }
        }
    }
}
