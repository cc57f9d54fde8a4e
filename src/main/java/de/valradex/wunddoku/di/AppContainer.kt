/*
 * Builds the app's shared dependencies from one Context, each created lazily on first access and
 * then reused for the container's lifetime. Storages, the PDF exporter and the converter stay
 * private. Only the repositories and the files cleaner are exposed. Because every property
 * resolves its own dependencies through lazy on demand, callers need no setup order: touching
 * documentationRepository first pulls in the database, both storages, woundCarerRepository, the
 * exporter, the converter and the cleaner.
 */
package de.valradex.wunddoku.di

import android.content.Context
import de.valradex.wunddoku.data.database.AppDatabase
import de.valradex.wunddoku.data.repository.DocumentationRepository
import de.valradex.wunddoku.data.repository.PatientRepository
import de.valradex.wunddoku.data.repository.WoundCarerRepository
import de.valradex.wunddoku.media.InternalPhotoStorage
import de.valradex.wunddoku.media.PhotoStorage
import de.valradex.wunddoku.pdf.AndroidPdfDocumentExporter
import de.valradex.wunddoku.pdf.AndroidPdfToImagesConverter
import de.valradex.wunddoku.pdf.DocumentationPdfExporter
import de.valradex.wunddoku.pdf.ExportedFilesCleaner
import de.valradex.wunddoku.pdf.InternalExportedFilesCleaner
import de.valradex.wunddoku.pdf.PdfToImagesConverter
import de.valradex.wunddoku.signature.InternalSignatureStorage
import de.valradex.wunddoku.signature.SignatureStorage

class AppContainer(context: Context) {
    /**
     * AppDatabase.getInstance runs at most once per container, since Kotlin's default lazy is
     * synchronized and concurrent first reads get the same value.
     */
    private val database: AppDatabase by lazy { AppDatabase.getInstance(context) }
    private val photoStorage: PhotoStorage by lazy { InternalPhotoStorage(context) }
    private val signatureStorage: SignatureStorage by lazy { InternalSignatureStorage(context) }
    /**
     * This is a second SignatureStorage under its own root directory, so wound carer signatures
     * are kept apart from those in signatureStorage.
     */
    private val woundCarerSignatureStorage: SignatureStorage by lazy {
        InternalSignatureStorage(context, rootDirName = "wound_carer_signatures")
    }
    /**
     * Gets the same photoStorage and signatureStorage instances that DocumentationRepository
     * receives, so exports read the files the repository writes.
     */
    private val pdfExporter: DocumentationPdfExporter by lazy {
        AndroidPdfDocumentExporter(context, photoStorage, signatureStorage)
    }
    private val pdfToImagesConverter: PdfToImagesConverter by lazy {
        AndroidPdfToImagesConverter(context)
    }
    /**
     * This one instance serves both outside callers and DocumentationRepository. It is given
     * filesDir and cacheDir.
     */
    val exportedFilesCleaner: ExportedFilesCleaner by lazy {
        InternalExportedFilesCleaner(context.filesDir, context.cacheDir)
    }
    val patientRepository: PatientRepository by lazy {
        PatientRepository(database.patientDao())
    }
    val woundCarerRepository: WoundCarerRepository by lazy {
        // This is the only user of woundCarerSignatureStorage.
        WoundCarerRepository(database.woundCarerDao(), woundCarerSignatureStorage)
    }
    val documentationRepository: DocumentationRepository by lazy {
        // The database also serves as db for transactions, and the shared woundCarerRepository is
        // passed in rather than a new instance.
        DocumentationRepository(
            documentationDao = database.documentationDao(),
            blockStateDao = database.blockStateDao(),
            checkItemStateDao = database.checkItemStateDao(),
            photoDao = database.photoDao(),
            signatureDao = database.signatureDao(),
            patientDao = database.patientDao(),
            photoStorage = photoStorage,
            signatureStorage = signatureStorage,
            woundCarerRepository = woundCarerRepository,
            pdfExporter = pdfExporter,
            pdfToImagesConverter = pdfToImagesConverter,
            db = database,
            exportedFilesCleaner = exportedFilesCleaner
        )
    }
}
