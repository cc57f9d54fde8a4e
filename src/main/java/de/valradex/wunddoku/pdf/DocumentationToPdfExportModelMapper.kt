/*
 * Converts a Documentation aggregate into the PdfExportModel used for PDF export, filtering and
 * ordering its contents along the way. The map call converts the creation instant to a local date
 * once and reuses it for both the file name and the model. Patient data comes from the
 * documentation's snapshot. Blocks are kept only when BlockEditedPolicy reports them edited, and
 * items only when checked. Blocks, items, signatures and photos are each sorted by their own order
 * field.
 */
package de.valradex.wunddoku.pdf

import de.valradex.wunddoku.domain.model.Documentation
import de.valradex.wunddoku.domain.usecase.BlockEditedPolicy
import java.time.ZoneId

/**
 * Maps an immutable [Documentation] aggregate to a [PdfExportModel].
 *
 * Only checked items are included in the output.
 * Items are sorted by their [de.valradex.wunddoku.domain.model.CheckItem.order].
 * Only blocks that [BlockEditedPolicy] reports as edited are included.
 */
object DocumentationToPdfExportModelMapper {

    fun map(documentation: Documentation): PdfExportModel {
        // The date depends on the device's default time zone, so one instant can give different
        // days: an instant shortly before midnight UTC falls on the next day in UTC+2. That day
        // then appears in both the file name and the model.
        val createdAtDate = documentation.createdAt
            .atZone(ZoneId.systemDefault())
            .toLocalDate()

        val snapshot = documentation.patientSnapshot

        // Only blocks considered edited by [BlockEditedPolicy] are exported.
        val blocks = documentation.blocks
            .filter { BlockEditedPolicy.isEdited(it) }
            .sortedBy { it.order }
            .map { block ->
                PdfExportBlock(
                    title = block.title,
                    items = block.items
                        .filter { it.checked }
                        .sortedBy { it.order }
                        .map { item ->
                            PdfExportItem(
                                label = item.label,
                                isFreeText = item.isFreeText,
                                freeTextValue = item.freeTextValue,
                                inputSpec = item.inputSpec
                            )
                        }
                )
            }

        // Uses the same local date as the model's createdAt, so the date in the file name matches
        // the date shown in the document.
        val fileName = PdfFileNameGenerator.generate(
            createdAt = createdAtDate,
            firstName = snapshot.firstName,
            lastName = snapshot.lastName,
            birthDate = snapshot.birthDate
        )

        // Signatures and photos are not filtered, only sorted by orderIndex. sortedBy is stable,
        // so entries with equal orderIndex keep their source order.
        return PdfExportModel(
            documentationId = documentation.id,
            fileName = fileName,
            patientFullName = snapshot.fullName,
            patientBirthDate = snapshot.birthDate,
            patientDisplayAddress = snapshot.displayAddress,
            createdAt = createdAtDate,
            blocks = blocks,
            signatures = documentation.signatures
                .sortedBy { it.orderIndex }
                .map { sig ->
                    PdfExportSignature(
                        signerName = sig.signerName,
                        fileName = sig.fileName
                    )
                },
            photos = documentation.photos
                .sortedBy { it.orderIndex }
                .map { photo -> PdfExportPhoto(fileName = photo.fileName) }
        )
    }
}
