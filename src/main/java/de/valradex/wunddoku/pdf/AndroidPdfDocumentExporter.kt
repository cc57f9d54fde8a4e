package de.valradex.wunddoku.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.TextPaint
import de.valradex.wunddoku.domain.error.FailureCategory
import de.valradex.wunddoku.domain.model.InputSpec
import de.valradex.wunddoku.domain.model.InputSpecCodec
import de.valradex.wunddoku.media.PhotoStorage
import de.valradex.wunddoku.signature.SignatureStorage
import java.io.File
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Android-native PDF-Export auf der Basis von [android.graphics.pdf.PdfDocument].
 *
 * Architektur-Grundsätze dieser Implementierung:
 *
 * 1. Die Seiten-Anzahl ist NICHT hartkodiert. Der Layouter
 *    ([PdfPageCursor]) erzeugt Inhalts- und Foto-Folgeseiten dynamisch,
 *    sobald der Inhalt nicht mehr in die aktuelle Seite passt.
 * 2. Pro Dokumentation entsteht genau EINE Ausgabedatei unterhalb von
 *    `filesDir/pdf/<documentationId>/`. Mehrere Fotoseiten werden gemeinsam in
 *    diesem einen PDF-Container angelegt.
 * 3. Der Export ist atomar: PDF wird zunächst in `<fileName>.tmp` geschrieben
 *    und danach per [File.renameTo] an den finalen Pfad verschoben. Ein Fehler
 *    während Inhaltsaufbau → [PdfExportResult.Failure].
 * 4. Fotos werden über [PhotoStorage.decodeFitted] aufbereitet und dabei auf
 *    einen festen Pixel-Cap (150 DPI auf der halben nutzbaren Fläche) begrenzt.
 *
 * Koordinaten:
 * Alle Größen werden in PostScript-Punkten (1/72 Zoll) angegeben, wie es
 * `PdfDocument.PageInfo` verlangt. A4 portrait = 595 × 842 pt.
 */
class AndroidPdfDocumentExporter(
    private val context: Context,
    private val photoStorage: PhotoStorage,
    private val signatureStorage: SignatureStorage,
) : DocumentationPdfExporter {

    override suspend fun export(model: PdfExportModel): PdfExportResult =
        withContext(Dispatchers.IO) {
            val outputDir = File(File(context.filesDir, "pdf"), model.documentationId)
            // mkdirs returns false for a directory that already exists, so existence is checked
            // first. This return happens before any PdfDocument is created, so there is nothing to
            // close.
            if (outputDir.exists().not() && outputDir.mkdirs().not()) {
                return@withContext PdfExportResult.Failure(
                    PdfExportError.DirectoryCreationFailed(outputDir.absolutePath),
                )
            }
            val targetFile = File(outputDir, model.fileName)
            // The temp file sits in the same directory as the target, so the rename stays within
            // one file system.
            val tempFile = File(outputDir, "${model.fileName}.tmp")

            val pdfDocument = PdfDocument()
            val retainedPhotoBitmaps = mutableListOf<Bitmap>()
            val retainedSignatureBitmaps = mutableListOf<Bitmap>()
            // Created before the try, so the finally block can finish a page that a failure left
            // open.
            val cursor = PdfPageCursor(
                document = pdfDocument,
                pageWidthPt = PAGE_WIDTH,
                pageHeightPt = PAGE_HEIGHT,
                marginLeftPt = MARGIN,
                marginTopPt = MARGIN,
                marginRightPt = MARGIN,
                marginBottomPt = MARGIN,
            )
            try {
                val paints = ExportPaints()

                drawHeader(cursor, model, paints)
                model.blocks.forEach { block -> drawBlock(cursor, block, paints) }
                if (model.signatures.isNotEmpty()) {
                    drawSignatures(cursor, model, paints, retainedSignatureBitmaps)
                }
                model.photos.forEachIndexed { index, photo ->
                    drawPhotoPage(cursor, model, photo, index, paints, retainedPhotoBitmaps)
                }

                // Closes the page the cursor still has open. PdfDocument.writeTo refuses to write
                // while a page is started, so this must come before writing.
                cursor.finish()

                tempFile.outputStream().use { out ->
                    pdfDocument.writeTo(out)
                }
                // Any existing PDF at the target path is removed first so renameTo does not meet
                // an occupied destination. A re-export therefore replaces the previous file.
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                if (tempFile.renameTo(targetFile).not()) {
                    tempFile.delete()
                    return@withContext PdfExportResult.Failure(
                        PdfExportError.WriteFailed(
                            "PDF konnte nicht am endgültigen Speicherort abgelegt werden.",
                        ),
                    )
                }
                PdfExportResult.Success(targetFile)
            } catch (error: Throwable) {
                // Any failure, including cancellation, removes the partial temp file. A target
                // from an earlier export is touched only after writing has succeeded.
                tempFile.delete()
                // Cancellation is rethrown after the temp file is removed, so a cancelled export
                // ends the coroutine instead of being reported as a Failure.
                if (error is CancellationException) throw error
                when (FailureCategory.of(error)) {
                    FailureCategory.OUT_OF_STORAGE ->
                        PdfExportResult.Failure(PdfExportError.InsufficientStorage)
                    FailureCategory.OUT_OF_MEMORY ->
                        PdfExportResult.Failure(PdfExportError.OutOfMemory)
                    FailureCategory.OTHER ->
                        PdfExportResult.Failure(
                            PdfExportError.WriteFailed(
                                error.message ?: "Unbekannter Fehler bei der PDF-Erzeugung.",
                            ),
                        )
                }
            } finally {
                // This runs on every path after the document exists, including the return after a
                // failed rename, so the document is always closed. PdfDocument.close refuses a
                // started page, so a page that a drawing failure left open is finished first.
                cursor.finish()
                pdfDocument.close()
                // Erst JETZT — nachdem `pdfDocument.close()` (und damit
                // `writeTo`/`finishPage`) gelaufen ist — dürfen die
                // dekodierten Bitmaps zurückgegeben werden. Bis dahin hält die
                // PDF-library eventuell noch einen Verweis auf den Bitmap.
                retainedPhotoBitmaps.forEach { runCatching { it.recycle() } }
                retainedSignatureBitmaps.forEach { runCatching { it.recycle() } }
            }
        }

    // ----- Header / Blöcke ---------------------------------------------------------------

    private fun drawHeader(cursor: PdfPageCursor, model: PdfExportModel, paints: ExportPaints) {
        cursor.drawText("VulneraDoc", paints.title)
        cursor.drawText("Wunddokumentation", paints.subtitle, spaceBeforePt = 8f)

        val headerLines = buildList {
            add("Patient: ${model.patientFullName}")
            add("Geburtsdatum: ${model.patientBirthDate.format(HEADER_DATE_FORMATTER)}")
            add("Adresse: ${model.patientDisplayAddress}")
            add("Erstellt am: ${model.createdAt.format(HEADER_DATE_FORMATTER)}")
        }
        // Only the last header line, the creation date, gets 12 pt before it. The other lines are
        // spaced 2 pt apart.
        headerLines.forEachIndexed { index, line ->
            cursor.drawText(
                text = line,
                paint = paints.headerInfo,
                spaceBeforePt = if (index == headerLines.lastIndex) 12f else 2f,
            )
        }
        cursor.drawDivider(spaceAfterPt = 12f)
    }

    private fun drawBlock(
        cursor: PdfPageCursor,
        block: PdfExportBlock,
        paints: ExportPaints,
    ) {
        cursor.drawText(block.title.headingText(), paints.blockTitle, spaceBeforePt = 6f)
        block.items.forEach { item ->
            drawItem(cursor, item, paints)
        }
        cursor.drawDivider(spaceBeforePt = 4f, spaceAfterPt = 12f)
    }

    private fun drawItem(
        cursor: PdfPageCursor,
        item: PdfExportItem,
        paints: ExportPaints,
    ) {
        // An empty inputSpec is not decoded. An empty spec or a null decode result falls through
        // to the label and free-text rendering below.
        val decodedSpec: InputSpec? = item.inputSpec
            .takeIf { it.isNotEmpty() }
            ?.let { InputSpecCodec.decode(it) }
        if (decodedSpec != null) {
            // Jede dekodierte Spec wird über [InputSpec.formatForPdf]
            // gerendert. Verlangt die Spec eine eigene Checkbox und wurde
            // kein Wert erfasst, wird nur das Label gedruckt.
            val line = if (decodedSpec.isSentenceEnd &&
                !decodedSpec.hasAnyValue(item.freeTextValue)
            ) {
                // If the spec requires its own checkbox and no value was entered, only the label
                // is printed.
                item.label
            } else {
                decodedSpec.formatForPdf(item.freeTextValue)
            }
            cursor.drawText(
                text = line,
                paint = paints.item,
                spaceBeforePt = 3f,
                indentPt = ITEM_INDENT,
            )
            // Returning here keeps the fallback below from drawing the item a second time.
            return
        }
        // Fallback ohne InputSpec: Label als Prefix + Freitext als zweite Zeile.
        val label = if (item.isFreeText && item.freeTextValue.isNotBlank()) {
            "${item.label}:"
        } else {
            item.label
        }
        // The label ends with a colon only when free text follows on its own line.
        cursor.drawText(label, paints.item, spaceBeforePt = 3f, indentPt = ITEM_INDENT)
        if (item.isFreeText && item.freeTextValue.isNotBlank()) {
            cursor.drawText(
                text = item.freeTextValue,
                paint = paints.freeText,
                spaceBeforePt = 6f,
                indentPt = FREE_TEXT_INDENT,
            )
        }
    }

    // ----- Unterschriften ----------------------------------------------------------------

    private suspend fun drawSignatures(
        cursor: PdfPageCursor,
        model: PdfExportModel,
        paints: ExportPaints,
        retainedSignatureBitmaps: MutableList<Bitmap>,
    ) {
        cursor.drawText(
            text = "Unterschriften".headingText(),
            paint = paints.blockTitle,
            spaceBeforePt = SIGNATURE_SECTION_TITLE_SPACING_BEFORE,
        )
        model.signatures.forEach { signature ->
            drawSignatureBlock(cursor, model, signature, paints, retainedSignatureBitmaps)
        }
    }

    private suspend fun drawSignatureBlock(
        cursor: PdfPageCursor,
        model: PdfExportModel,
        signature: PdfExportSignature,
        paints: ExportPaints,
        retainedSignatureBitmaps: MutableList<Bitmap>,
    ) {
        // "Wundversorger: <Name>" als Label, darunter das Signaturbild,
        // ein kurzer Strich und der Name.
        val label = "Wundversorger: ${signature.signerName}"
        val nameUnderLine = signature.signerName

        // Schlägt das Laden des Signaturbilds fehl, fallen wir auf einen
        // Platzhaltertext zurück — der Rest des Berichts darf unter einem
        // einzelnen kaputten Signaturbild nicht leiden.
        val decodedSignatureBitmap = runCatching {
            signatureStorage.decode(
                documentationId = model.documentationId,
                fileName = signature.fileName,
            )
        }.getOrNull()

        // Block-Höhe explizit reservieren, damit Label, Bild, Strich und Name
        // nicht über einen Seitenumbruch gerissen werden.
        val labelHeight = cursor.measureTextHeight(label, paints.signatureLabel)
        val imageHeight = if (decodedSignatureBitmap != null) {
            val width = decodedSignatureBitmap.width
            val height = decodedSignatureBitmap.height
            // The image height follows the bitmap's aspect ratio at this width, and the width is
            // capped at the content width.
            val targetWidth = SIGNATURE_IMAGE_TARGET_WIDTH_PT.coerceAtMost(cursor.contentWidth.toFloat())
            (targetWidth * height) / width
        } else {
            // Without a bitmap the placeholder text is drawn instead, so its height is reserved in
            // place of the image.
            cursor.measureTextHeight(
                text = "Signatur konnte nicht geladen werden.",
                paint = paints.signaturePlaceholder,
            )
        }
        val nameUnderLineHeight = cursor.measureTextHeight(
            text = nameUnderLine,
            paint = paints.signatureNameUnderLine,
        )
        // The four spacing constants summed here are the same ones passed as spaceBefore or
        // spaceAfter below, and 1f covers the short line. Keeping both sets equal makes the
        // reservation match what is drawn. For example, a 600 × 200 px signature gives
        // 220 × 200 / 600 ≈ 73.3 pt of image plus 6 + 4 + 1 + 2 + 16 = 29 pt of fixed space, on
        // top of the two text heights.
        val totalBlockHeight = (
            labelHeight +
                SIGNATURE_SPACING_BEFORE_LABEL +
                imageHeight +
                SIGNATURE_SPACING_BEFORE_IMAGE +
                1f +
                SIGNATURE_SPACING_AFTER_LINE +
                nameUnderLineHeight +
                SIGNATURE_SPACING_BEFORE_NAME
            )
        // Reserving space before the label is drawn keeps label, image, line and name together on
        // one page.
        cursor.ensureBlockSpace(totalBlockHeight)

        cursor.drawText(
            text = label,
            paint = paints.signatureLabel,
            spaceBeforePt = SIGNATURE_SPACING_BEFORE_LABEL,
        )

        if (decodedSignatureBitmap != null) {
            // The bitmap is registered before drawing so that the finally block recycles it even
            // if drawing throws.
            retainedSignatureBitmaps += decodedSignatureBitmap
            cursor.drawBitmapFixedWidth(
                bitmap = decodedSignatureBitmap,
                widthPt = SIGNATURE_IMAGE_TARGET_WIDTH_PT,
                paint = paints.photo,
                spaceBeforePt = SIGNATURE_SPACING_BEFORE_IMAGE,
            )
        } else {
            cursor.drawText(
                text = "Signatur konnte nicht geladen werden.",
                paint = paints.signaturePlaceholder,
                spaceBeforePt = SIGNATURE_SPACING_BEFORE_IMAGE,
            )
        }

        cursor.drawShortLine(
            widthPt = SIGNATURE_LINE_WIDTH_PT,
            spaceAfterPt = SIGNATURE_SPACING_AFTER_LINE,
        )
        cursor.drawText(
            text = nameUnderLine,
            paint = paints.signatureNameUnderLine,
            spaceBeforePt = SIGNATURE_SPACING_BEFORE_NAME,
        )
    }

    // ----- Fotos -------------------------------------------------------------------------

    private suspend fun drawPhotoPage(
        cursor: PdfPageCursor,
        model: PdfExportModel,
        photo: PdfExportPhoto,
        index: Int,
        paints: ExportPaints,
        retainedPhotoBitmaps: MutableList<Bitmap>,
    ) {
        // Jedes Foto bekommt eine eigene PDF-Folgeseite. forceNewPage erzwingt
        // einen Seitenumbruch, damit auch mehrere Fotos zuverlässig
        // nacheinander dargestellt werden.
        cursor.forceNewPage()
        // Only the first photo page carries the section heading.
        if (index == 0) {
            cursor.drawText(
                text = "Fotoanhang".headingText(),
                paint = paints.blockTitle,
                spaceBeforePt = 8f,
            )
        }
        // index is zero-based, so the second of three photos reads "Foto 2 von 3".
        val photoCaption = "Foto ${index + 1} von ${model.photos.size}"
        cursor.drawText(photoCaption, paints.headerInfo, spaceBeforePt = 8f)

        val decoded = runCatching {
            // Der feste Pixel-Cap (PHOTO_MAX_*_PX) spart Speicher.
            photoStorage.decodeFitted(
                documentationId = model.documentationId,
                fileName = photo.fileName,
                maxWidthPx = PHOTO_MAX_WIDTH_PX,
                maxHeightPx = PHOTO_MAX_HEIGHT_PX,
            )
        }.getOrNull()

        if (decoded != null) {
            // The bitmap is registered before drawing so that the finally block recycles it even
            // if drawing throws.
            retainedPhotoBitmaps += decoded
            cursor.drawBitmapFitted(
                bitmap = decoded,
                paint = paints.photo,
                maxWidthFactor = PHOTO_SIZE_FACTOR,
            )
        } else {
            cursor.drawText(
                text = "Foto konnte nicht geladen werden.",
                paint = paints.item,
            )
        }
        // Falls weitere Fotos folgen, beginnt der Cursor auf einer frischen
        // Seite — `forceNewPage` am Anfang des nächsten Foto-Aufrufs
        // erledigt das.
    }

    /**
     * Bündelt die Paint-Konfiguration des Exports an einer Stelle, damit Tinten-
     * und Font-Konfiguration nicht über den gesamten Bericht verteilt werden.
     */
    private class ExportPaints {
        val title = TextPaint().apply {
            isAntiAlias = true
            textSize = TITLE_TEXT_SIZE
            isFakeBoldText = true
            color = Color.BLACK
        }
        val subtitle = TextPaint().apply {
            isAntiAlias = true
            textSize = SUBTITLE_TEXT_SIZE
            color = Color.DKGRAY
        }
        val headerInfo = TextPaint().apply {
            isAntiAlias = true
            textSize = HEADER_INFO_TEXT_SIZE
            color = Color.BLACK
        }
        val blockTitle = TextPaint().apply {
            isAntiAlias = true
            textSize = BLOCK_TITLE_TEXT_SIZE
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
            color = Color.BLACK
        }
        val item = TextPaint().apply {
            isAntiAlias = true
            textSize = ITEM_TEXT_SIZE
            color = Color.BLACK
        }
        val freeText = TextPaint().apply {
            isAntiAlias = true
            textSize = FREE_TEXT_TEXT_SIZE
            color = Color.DKGRAY
        }
        val signatureLabel = TextPaint().apply {
            isAntiAlias = true
            textSize = SIGNATURE_LABEL_TEXT_SIZE
            color = Color.BLACK
        }
        val signatureNameUnderLine = TextPaint().apply {
            isAntiAlias = true
            textSize = SIGNATURE_NAME_UNDER_LINE_TEXT_SIZE
            color = Color.BLACK
        }
        val signaturePlaceholder = TextPaint().apply {
            isAntiAlias = true
            textSize = SIGNATURE_PLACEHOLDER_TEXT_SIZE
            color = Color.DKGRAY
        }
        val photo = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    /**
     * Trailing whitespace is dropped and a colon is appended unless one is already there. "Befund
     * " becomes "Befund:", "Befund:" stays as it is, and an empty title yields ":".
     */
    private fun String.headingText(): String {
        val trimmed = trimEnd()
        return if (trimmed.endsWith(":")) trimmed else "$trimmed:"
    }

    companion object {
        /** A4 portrait bei 72 Punkten pro Zoll: 595.28 × 841.89. */
        private const val PAGE_WIDTH: Int = 595
        private const val PAGE_HEIGHT: Int = 842
        private const val MARGIN: Float = 40f

        private const val TITLE_TEXT_SIZE: Float = 18f
        private const val SUBTITLE_TEXT_SIZE: Float = 12f
        private const val HEADER_INFO_TEXT_SIZE: Float = 11f
        private const val BLOCK_TITLE_TEXT_SIZE: Float = 14f
        private const val ITEM_TEXT_SIZE: Float = 11f
        private const val FREE_TEXT_TEXT_SIZE: Float = 10.5f
        private const val SIGNATURE_LABEL_TEXT_SIZE: Float = 11f
        private const val SIGNATURE_NAME_UNDER_LINE_TEXT_SIZE: Float = 11f
        private const val SIGNATURE_PLACEHOLDER_TEXT_SIZE: Float = 10.5f

        private const val ITEM_INDENT: Float = 10f
        private const val FREE_TEXT_INDENT: Float = 20f

        /** Nutzbare Fläche einer Seite innerhalb der Ränder (Punkte). */
        private const val PHOTO_AREA_WIDTH_PT: Float = PAGE_WIDTH - 2f * MARGIN
        /**
         * The usable area is 595 − 80 = 515 by 842 − 80 = 762 points.
         */
        private const val PHOTO_AREA_HEIGHT_PT: Float = PAGE_HEIGHT - 2f * MARGIN

        /** Anteil der nutzbaren Seitenfläche, den ein Foto im PDF einnehmen darf. */
        private const val PHOTO_SIZE_FACTOR: Float = 0.5f

        private const val PHOTO_TARGET_DPI: Int = 150

        /** Pixel-Cap für dekodierte Fotos: anteilige Fläche bei [PHOTO_TARGET_DPI]. */
        private val PHOTO_MAX_WIDTH_PX: Int =
            (PHOTO_AREA_WIDTH_PT * PHOTO_SIZE_FACTOR * PHOTO_TARGET_DPI / 72f).toInt()
        /**
         * toInt truncates. The width cap is 515 × 0.5 × 150 / 72 = 536.46, giving 536 px, and the
         * height cap is 762 × 0.5 × 150 / 72 = 793.75, giving 793 px. Both are plain vals because
         * toInt is not allowed in a const initialiser.
         */
        private val PHOTO_MAX_HEIGHT_PX: Int =
            (PHOTO_AREA_HEIGHT_PT * PHOTO_SIZE_FACTOR * PHOTO_TARGET_DPI / 72f).toInt()

        /** Signaturbild-Breite im PDF (Punkte). Schmaler als ein Foto, weil eine
         *  Unterschrift klein bleibt. */
        private const val SIGNATURE_IMAGE_TARGET_WIDTH_PT: Float = 220f

        /**
         * This matches the signature image width, so the line spans the image.
         */
        private const val SIGNATURE_LINE_WIDTH_PT: Float = 220f

        private const val SIGNATURE_SECTION_TITLE_SPACING_BEFORE: Float = 8f
        private const val SIGNATURE_SPACING_BEFORE_LABEL: Float = 6f
        private const val SIGNATURE_SPACING_BEFORE_IMAGE: Float = 4f
        private const val SIGNATURE_SPACING_AFTER_LINE: Float = 2f
        private const val SIGNATURE_SPACING_BEFORE_NAME: Float = 16f

        /**
         * The formatter is built once, when the companion object is initialised, so it keeps the
         * default locale of that moment. Both formatted values must carry date fields.
         */
        private val HEADER_DATE_FORMATTER = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    }
}
