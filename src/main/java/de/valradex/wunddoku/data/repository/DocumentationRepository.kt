package de.valradex.wunddoku.data.repository

import android.graphics.Bitmap
import android.net.Uri
import androidx.room.withTransaction
import de.valradex.wunddoku.data.dao.BlockStateDao
import de.valradex.wunddoku.data.dao.CheckItemStateDao
import de.valradex.wunddoku.data.dao.DocumentationDao
import de.valradex.wunddoku.data.dao.PatientDao
import de.valradex.wunddoku.data.dao.PhotoDao
import de.valradex.wunddoku.data.dao.SignatureDao
import de.valradex.wunddoku.data.database.AppDatabase
import de.valradex.wunddoku.data.entity.BlockStateEntity
import de.valradex.wunddoku.data.entity.CheckItemStateEntity
import de.valradex.wunddoku.data.entity.DocumentationEntity
import de.valradex.wunddoku.data.entity.PhotoEntity
import de.valradex.wunddoku.data.entity.SignatureEntity
import de.valradex.wunddoku.data.mapper.toDomain
import de.valradex.wunddoku.data.mapper.toSummary
import de.valradex.wunddoku.domain.catalog.DocumentationCatalog
import de.valradex.wunddoku.domain.error.FailureCategory
import de.valradex.wunddoku.domain.model.Documentation
import de.valradex.wunddoku.domain.model.DocumentationStatus
import de.valradex.wunddoku.domain.model.DocumentationSummary
import de.valradex.wunddoku.domain.model.InputSpecCodec
import de.valradex.wunddoku.domain.model.Photo
import de.valradex.wunddoku.domain.model.Signature
import de.valradex.wunddoku.media.ImageDownsampler
import de.valradex.wunddoku.media.PhotoStorage
import de.valradex.wunddoku.pdf.DocumentationPdfExporter
import de.valradex.wunddoku.pdf.DocumentationToPdfExportModelMapper
import de.valradex.wunddoku.pdf.ExportedFilesCleaner
import de.valradex.wunddoku.pdf.PdfExportError
import de.valradex.wunddoku.pdf.PdfExportResult
import de.valradex.wunddoku.pdf.PdfToImagesConverter
import de.valradex.wunddoku.pdf.PdfToImagesResult
import de.valradex.wunddoku.signature.SignatureBitmapValidation
import de.valradex.wunddoku.signature.SignatureStorage
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Orchestriert transaktionale Mehr-Entitäts-Schreiboperationen über [AppDatabase.withTransaction].
 *
 * Dateien, die [PhotoStorage] bzw. [SignatureStorage] bereits auf den Datenträger geschrieben oder
 * kopiert haben, werden wieder bereinigt, wenn das Schreiben der zugehörigen Zeile fehlschlägt — der
 * Rollback der Datenbank deckt den Datenträger nicht ab.
 */
class DocumentationRepository(
    private val documentationDao: DocumentationDao,
    private val blockStateDao: BlockStateDao,
    private val checkItemStateDao: CheckItemStateDao,
    private val photoDao: PhotoDao,
    private val signatureDao: SignatureDao,
    private val patientDao: PatientDao,
    private val photoStorage: PhotoStorage,
    private val signatureStorage: SignatureStorage,
    private val woundCarerRepository: WoundCarerRepository,
    private val pdfExporter: DocumentationPdfExporter,
    private val pdfToImagesConverter: PdfToImagesConverter,
    private val db: AppDatabase,
    /**
     * Bereinigt alle exportierten Dateien, die einer Dokumentation zugehören. Die Standardeinstellung
     * ist ein No-op.
     */
    private val exportedFilesCleaner: ExportedFilesCleaner = ExportedFilesCleaner.None,
) {

    /** Beobachtet alle Dokumentationen als Zusammenfassungen. */
    fun observeAll(): Flow<List<DocumentationSummary>> =
        documentationDao.observeAll().map { entities -> entities.map { it.toSummary() } }

    /** Beobachtet die Dokumentationen, die auf [query] passen, als Zusammenfassungen. */
    fun search(query: String): Flow<List<DocumentationSummary>> =
        documentationDao.search(query).map { entities -> entities.map { it.toSummary() } }

    /** Lädt eine vollständige Dokumentation oder `null`, wenn sie nicht existiert. */
    suspend fun getFullDocumentation(id: String): Documentation? =
        documentationDao.getFullDocumentation(id)?.toDomain()

    /**
     * Legt für [patientId] eine neue, leere Dokumentation an.
     * Der Patienten-Snapshot wird aus dem aktuellen Patientenstamm kopiert; Blöcke und Check-Items
     * werden aus dem Katalog angelegt.
     */
    suspend fun createEmpty(patientId: String): Documentation = db.withTransaction {
        // error() throws before anything is inserted, and the transaction leaves nothing behind.
        val patient = patientDao.getById(patientId)
            ?: error("Patient $patientId nicht gefunden")
        // One timestamp is used for createdAt, updatedAt and every block's updatedAt.
        val now = Instant.now().toEpochMilli()
        val documentationId = UUID.randomUUID().toString()

        // Fresh documentations always get the fixed catalogVersion here, while
        // continueDocumentation copies the source's value.
        documentationDao.insert(
            DocumentationEntity(
                id = documentationId,
                patientId = patientId,
                status = DocumentationStatus.IN_PROGRESS,
                createdAt = now,
                updatedAt = now,
                continuedFromDocumentationId = null,
                pdfLastGeneratedAt = null,
                catalogVersion = DocumentationCatalog.CATALOG_VERSION,
                patientFirstNameSnapshot = patient.firstName,
                patientLastNameSnapshot = patient.lastName,
                patientBirthDateSnapshot = patient.birthDate,
                patientStreetSnapshot = patient.street,
                patientPostalCodeSnapshot = patient.postalCode,
                patientCitySnapshot = patient.city,
            ),
        )

        insertBlocksFromCatalog(documentationId, now)

        // The row was inserted inside this same transaction, so the read finds it and the !!
        // holds.
        documentationDao.getFullDocumentation(documentationId)!!.toDomain()
    }

    /**
     * Erstellt eine neue Dokumentation als Fortsetzung von [sourceDocumentationId]: Blöcke und
     * Check-Item-Zustände werden übernommen, die Katalogversion der Quelle bleibt erhalten und der
     * Patienten-Snapshot wird aus dem aktuellen Patientenstamm kopiert.
     *
     * @param copyPhotos Wenn true, werden die Fotos der Quelle für die neue Dokumentation dupliziert.
     */
    suspend fun continueDocumentation(sourceDocumentationId: String, copyPhotos: Boolean = true): Documentation =
        db.withTransaction {
            val source = documentationDao.getFullDocumentation(sourceDocumentationId)
                ?: error("Quell-Dokumentation $sourceDocumentationId nicht gefunden")
            val copiedFields = source.documentation
            // The snapshot comes from the current patient record, not from the source's snapshot,
            // so changed names or addresses reach the continuation. A missing patient throws
            // before any insert, and the transaction rolls back.
            val patient = patientDao.getById(copiedFields.patientId)
                ?: error("Patient ${copiedFields.patientId} nicht gefunden")
            val now = Instant.now().toEpochMilli()
            val newDocumentationId = UUID.randomUUID().toString()

            // Status resets to IN_PROGRESS and pdfLastGeneratedAt to null. The source's catalogVersion is
            // kept, so old documentations continue under their own catalog.
            documentationDao.insert(
                DocumentationEntity(
                    id = newDocumentationId,
                    patientId = copiedFields.patientId,
                    status = DocumentationStatus.IN_PROGRESS,
                    createdAt = now,
                    updatedAt = now,
                    continuedFromDocumentationId = sourceDocumentationId,
                    pdfLastGeneratedAt = null,
                    catalogVersion = copiedFields.catalogVersion,
                    patientFirstNameSnapshot = patient.firstName,
                    patientLastNameSnapshot = patient.lastName,
                    patientBirthDateSnapshot = patient.birthDate,
                    patientStreetSnapshot = patient.street,
                    patientPostalCodeSnapshot = patient.postalCode,
                    patientCitySnapshot = patient.city,
                ),
            )

            // Every block gets a new id, and its items are pointed at that new id, so the source's
            // rows are never shared or changed.
            source.blocks.forEach { blockWithItems ->
                val newBlockId = UUID.randomUUID().toString()
                blockStateDao.insertAll(
                    listOf(
                        BlockStateEntity(
                            id = newBlockId,
                            documentationId = newDocumentationId,
                            blockDefinitionId = blockWithItems.blockState.blockDefinitionId,
                            titleSnapshot = blockWithItems.blockState.titleSnapshot,
                            blockOrder = blockWithItems.blockState.blockOrder,
                            updatedAt = now,
                        ),
                    ),
                )
                // Checked flags, free text and the encoded inputSpec are copied unchanged, so the
                // continuation starts where the source left off.
                checkItemStateDao.insertAll(
                    blockWithItems.checkItems.map { item ->
                        CheckItemStateEntity(
                            id = UUID.randomUUID().toString(),
                            blockStateId = newBlockId,
                            checkItemDefinitionId = item.checkItemDefinitionId,
                            labelSnapshot = item.labelSnapshot,
                            itemOrder = item.itemOrder,
                            checked = item.checked,
                            isFreeText = item.isFreeText,
                            freeTextValue = item.freeTextValue,
                            isStaticHint = item.isStaticHint,
                            inputSpec = item.inputSpec,
                        )
                    },
                )
            }

            // Photos keep their orderIndex, but createdAt is set to the time of the continuation,
            // not the source's value.
            if (copyPhotos) {
                // Jede Datei wird vor ihrer Zeile kopiert. Schlägt eine Kopie oder ein Einfügen fehl,
                // werden alle bereits kopierten Dateien der neuen Dokumentation entfernt, bevor der
                // Fehler weitergeworfen wird.
                try {
                    source.photos.forEach { photo ->
                        val newFileName = photoStorage.duplicate(
                            sourceDocumentationId = copiedFields.id,
                            sourceFileName = photo.fileName,
                            targetDocumentationId = newDocumentationId,
                        )
                        photoDao.insert(
                            PhotoEntity(
                                id = UUID.randomUUID().toString(),
                                documentationId = newDocumentationId,
                                fileName = newFileName,
                                orderIndex = photo.orderIndex,
                                createdAt = now,
                            ),
                        )
                    }
                } catch (error: Throwable) {
                    // runCatching keeps a failing cleanup from hiding the original error.
                    // Rethrowing lets withTransaction roll back the rows already inserted.
                    // newDocumentationId was created in this call, so deleteAll only removes
                    // copies made here.
                    runCatching { photoStorage.deleteAll(newDocumentationId) }
                    throw error
                }
            }

            // Reads back inside the transaction, so the result includes the copied blocks and
            // photos.
            documentationDao.getFullDocumentation(newDocumentationId)!!.toDomain()
        }

    /**
     * Setzt die neueste Dokumentation von [patientId] fort, oder liefert `null`, wenn bisher keine
     * existiert.
     */
    suspend fun continueLatestForPatient(patientId: String): Documentation? {
        // Returns null without opening a transaction when the patient has no documentation.
        val latestId = documentationDao.getLatestForPatient(patientId)?.documentation?.id
            ?: return null
        return continueDocumentation(latestId)
    }

    /** Setzt oder entfernt den Haken eines Check-Items. */
    suspend fun setChecked(checkItemStateId: String, checked: Boolean) {
        // Writes directly without a transaction, and updatedAt is not touched here.
        checkItemStateDao.setChecked(checkItemStateId, checked)
    }

    /** Speichert den Freitext eines Check-Items. */
    suspend fun updateFreeText(checkItemStateId: String, text: String) {
        checkItemStateDao.updateFreeTextValue(checkItemStateId, text)
    }

    /**
     * Importiert ein Bild von [sourceUri] in den Speicher der Dokumentation und legt die zugehörige
     * Zeile an. Die Datei wird zuerst geschrieben; schlägt das Einfügen fehl, wird sie wieder gelöscht.
     */
    suspend fun addPhoto(documentationId: String, sourceUri: Uri): Photo {
        // The file is written before the row exists. If anything after this fails, the catch below
        // removes it so no file is left without a row.
        val fileName = photoStorage.importFrom(documentationId, sourceUri)
        val addedAt = Instant.now()
        val insertedEntity = try {
            // Example: a current maximum of 2 gives the new photo index 3.
            val nextOrderIndex = photoDao.getMaxOrderIndex(documentationId) + 1
            PhotoEntity(
                id = UUID.randomUUID().toString(),
                documentationId = documentationId,
                fileName = fileName,
                orderIndex = nextOrderIndex,
                createdAt = addedAt.toEpochMilli(),
            ).also { photoDao.insert(it) }
        } catch (error: Throwable) {
            runCatching { photoStorage.delete(documentationId, fileName) }
            throw error
        }

        // The returned Photo keeps the full Instant, while the row stores only epoch milliseconds,
        // so a later reload can differ below a millisecond.
        return Photo(insertedEntity.id, insertedEntity.documentationId, insertedEntity.fileName, insertedEntity.orderIndex, addedAt)
    }

    /** Entfernt ein Foto: zuerst die DB-Zeile, dann die Datei vom Festplattenspeicher (best-effort). */
    suspend fun removePhoto(photoId: String) {
        // An unknown id is a silent no-op.
        val photo = photoDao.getById(photoId) ?: return
        // The row goes first. If the file delete then fails, only an unreferenced file is left,
        // never a row that points to a missing file.
        photoDao.delete(photo)
        runCatching { photoStorage.delete(photo.documentationId, photo.fileName) }
    }

    /** Lädt ein Vorschaubild des Fotos. */
    suspend fun loadPhotoThumbnail(documentationId: String, fileName: String): Bitmap? =
        photoStorage.decodeThumbnail(documentationId, fileName, ImageDownsampler.THUMBNAIL_MAX_DIMENSION_PX)

    /** Lädt das Foto, eingepasst in [maxWidthPx] × [maxHeightPx]. */
    suspend fun loadPhotoFullSize(
        documentationId: String,
        fileName: String,
        maxWidthPx: Int,
        maxHeightPx: Int,
    ): Bitmap? = photoStorage.decodeFitted(documentationId, fileName, maxWidthPx, maxHeightPx)

    /** Lädt das Bild einer gespeicherten Signatur. */
    suspend fun loadSignatureBitmap(documentationId: String, fileName: String): Bitmap? =
        signatureStorage.decode(documentationId, fileName)

    /**
     * Speichert eine Signatur zur Dokumentation: zuerst die Datei, dann die Zeile (schlägt das
     * Einfügen fehl, wird die Datei wieder gelöscht). Danach wird die Nutzung über
     * [WoundCarerRepository.recordSignatureUsage] vermerkt; ein Fehler dort lässt die gespeicherte
     * Signatur bestehen.
     *
     * @return Die neu angehängte Signatur.
     */
    suspend fun saveSignature(documentationId: String, signerName: String, bitmap: Bitmap): Signature {
        // The trimmed name is used for the check, the stored row and the usage record alike.
        val trimmedName = signerName.trim()
        require(trimmedName.isNotEmpty()) { "Der Name des Wundversorgers darf nicht leer sein." }
        // Ein komplett leeres Canvas darf nicht persistiert werden.
        require(!SignatureBitmapValidation.isBlank(bitmap)) {
            "Eine leere Signatur kann nicht gespeichert werden."
        }

        // Runs only after both checks pass, so invalid input never writes a file.
        val fileName = signatureStorage.save(documentationId, bitmap)
        val signedAt = Instant.now()
        val insertedEntity = try {
            SignatureEntity(
                id = UUID.randomUUID().toString(),
                documentationId = documentationId,
                signerName = trimmedName,
                fileName = fileName,
                orderIndex = signatureDao.getMaxOrderIndex(documentationId) + 1,
                createdAt = signedAt.toEpochMilli(),
            ).also { signatureDao.insert(it) }
        } catch (error: Throwable) {
            // Same cleanup pattern as addPhoto. A failing delete must not replace the insert
            // error.
            runCatching { signatureStorage.delete(documentationId, fileName) }
            throw error
        }
        // Ein Fehler beim Vermerken der Nutzung darf die gespeicherte Signatur nicht kosten;
        // nur ein Abbruch wird weitergeworfen.
        try {
            // Runs after the row is committed. The signature is already returned-ready at this
            // point.
            woundCarerRepository.recordSignatureUsage(trimmedName, bitmap)
        } catch (cancellation: CancellationException) {
            // Cancellation must still stop the caller. Every other Exception is swallowed so the
            // saved signature stands.
            throw cancellation
        } catch (_: Exception) {
            // Fehler wird bewusst ignoriert.
        }
        return Signature(insertedEntity.id, insertedEntity.documentationId, insertedEntity.signerName, insertedEntity.fileName, insertedEntity.orderIndex, signedAt)
    }

    /** Entfernt eine Signatur: zuerst die Zeile, dann die Datei (best-effort) wie bei Fotos. */
    suspend fun removeSignature(signatureId: String) {
        // An unknown id is a silent no-op.
        val signature = signatureDao.getById(signatureId) ?: return
        // Row before file, as in removePhoto.
        signatureDao.delete(signature)
        runCatching { signatureStorage.delete(signature.documentationId, signature.fileName) }
    }

    /**
     * Löscht eine gesamte Dokumentation samt ihrer Foto-, Signatur- und Exportdateien. Das Aufräumen
     * der Dateien ist best-effort.
     */
    suspend fun delete(documentationId: String) {
        // An unknown id is a silent no-op, and no file cleanup happens.
        val entity = documentationDao.getById(documentationId) ?: return
        // The row is deleted first. Each file cleanup below runs in its own runCatching, so one
        // failing store does not skip the others.
        documentationDao.delete(entity)
        runCatching { photoStorage.deleteAll(documentationId) }
        runCatching { signatureStorage.deleteAll(documentationId) }
        // With the default ExportedFilesCleaner.None, this does nothing.
        runCatching { exportedFilesCleaner.deleteExportsFor(documentationId) }
    }

    /**
     * Legt für jeden Block des Katalogs einen Block-Zustand mit seinen Check-Item-Zuständen an, plus
     * je Block ein generisches Freitext-Item hinter dem letzten Katalog-Item.
     */
    private suspend fun insertBlocksFromCatalog(documentationId: String, now: Long) {
        // The block row is inserted before its items, which reference blockId.
        DocumentationCatalog.blocks.forEach { blockDefinition ->
            val blockId = UUID.randomUUID().toString()
            blockStateDao.insertAll(
                listOf(
                    BlockStateEntity(
                        id = blockId,
                        documentationId = documentationId,
                        blockDefinitionId = blockDefinition.id,
                        titleSnapshot = blockDefinition.title,
                        blockOrder = blockDefinition.orderIndex,
                        updatedAt = now,
                    ),
                ),
            )
            // Die Eingabespezifikation des Katalog-Items wird kodiert mitgespeichert; ohne
            // Spezifikation wird "" gespeichert.
            val regularItemStates = blockDefinition.items.map { itemDefinition ->
                val inputSpecSnapshot = itemDefinition.inputSpec?.let { InputSpecCodec.encode(it) } ?: ""
                CheckItemStateEntity(
                    id = UUID.randomUUID().toString(),
                    blockStateId = blockId,
                    checkItemDefinitionId = itemDefinition.id,
                    labelSnapshot = itemDefinition.label,
                    itemOrder = itemDefinition.orderIndex,
                    // Statische Hinweise starten abgehakt.
                    checked = itemDefinition.isSectionLabel,
                    isFreeText = itemDefinition.includesFreeText,
                    freeTextValue = "",
                    isStaticHint = itemDefinition.isSectionLabel,
                    inputSpec = inputSpecSnapshot,
                )
            }
            // Example: item orders 1, 2 and 5 give 6. A block with no items gives 1.
            val nextOrder = (blockDefinition.items.maxOfOrNull { it.orderIndex } ?: 0) + 1
            val freeTextItemState = CheckItemStateEntity(
                id = UUID.randomUUID().toString(),
                blockStateId = blockId,
                checkItemDefinitionId = blockDefinition.freeTextDefinitionId,
                labelSnapshot = DocumentationCatalog.FREE_TEXT_LABEL,
                itemOrder = nextOrder,
                checked = false,
                isFreeText = true,
                freeTextValue = "",
                isStaticHint = false,
                inputSpec = "",
            )
            // Each block always gets exactly one extra free-text item, placed after all catalog
            // items.
            checkItemStateDao.insertAll(regularItemStates + freeTextItemState)
        }

    }

    /**
     * Rendert die Dokumentation als PDF. Eine fehlende Dokumentation und Fehler beim Rendern werden
     * als [PdfExportResult.Failure] gemeldet; ein Abbruch wird weitergeworfen.
     */
    suspend fun exportPdf(documentationId: String): PdfExportResult {
        return try {
            // This return inside the try reports a missing documentation as DocumentationNotFound,
            // not as an exception.
            val documentation = getFullDocumentation(documentationId)
                ?: return PdfExportResult.Failure(PdfExportError.DocumentationNotFound)
            val model = DocumentationToPdfExportModelMapper.map(documentation)
            pdfExporter.export(model)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            // The when covers all three categories, so every non-cancellation error becomes a
            // Failure.
            return when (FailureCategory.of(error)) {
                FailureCategory.OUT_OF_MEMORY -> PdfExportResult.Failure(PdfExportError.OutOfMemory)
                FailureCategory.OUT_OF_STORAGE -> PdfExportResult.Failure(PdfExportError.InsufficientStorage)
                // Nur der Klassenname des Fehlers wird weitergegeben, nicht seine Nachricht.
                FailureCategory.OTHER ->
                    PdfExportResult.Failure(PdfExportError.Unexpected(error.javaClass.simpleName))
            }
        }
    }

    /**
     * Wandelt [pdfFile] der Dokumentation [documentationId] in Bilder um. Fehler werden wie bei
     * [exportPdf] kategorisiert; ein Abbruch wird weitergeworfen.
     */
    suspend fun convertPdfToImages(documentationId: String, pdfFile: File): PdfToImagesResult =
        try {
            pdfToImagesConverter.convert(documentationId, pdfFile)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            when (FailureCategory.of(error)) {
                FailureCategory.OUT_OF_MEMORY -> PdfToImagesResult.Failure.OutOfMemory
                FailureCategory.OUT_OF_STORAGE -> PdfToImagesResult.Failure.InsufficientStorage
                FailureCategory.OTHER ->
                    PdfToImagesResult.Failure.Unexpected(error.javaClass.simpleName)
            }
        }
}
