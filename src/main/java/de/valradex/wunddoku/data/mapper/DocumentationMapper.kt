/*
 * Turns a stored documentation record and its related block, check item, photo and signature rows
 * into domain models, and also builds list summaries and patient snapshots. The full mapping at
 * the top hands each block to the block mapper, which hands each check item to the item mapper. At
 * each level the children are sorted by their stored order field before mapping, so the domain
 * lists follow that order whatever order the rows arrive in. Timestamps stored as epoch
 * milliseconds become Instants, and the stored birth date string is parsed as an ISO date.
 */
package de.valradex.wunddoku.data.mapper

import de.valradex.wunddoku.data.entity.CheckItemStateEntity
import de.valradex.wunddoku.data.entity.DocumentationEntity
import de.valradex.wunddoku.data.entity.PhotoEntity
import de.valradex.wunddoku.data.entity.SignatureEntity
import de.valradex.wunddoku.data.entity.relations.BlockStateWithItems
import de.valradex.wunddoku.data.entity.relations.DocumentationWithDetails
import de.valradex.wunddoku.domain.model.CheckItem
import de.valradex.wunddoku.domain.model.Documentation
import de.valradex.wunddoku.domain.model.DocumentationBlock
import de.valradex.wunddoku.domain.model.DocumentationStatus
import de.valradex.wunddoku.domain.model.DocumentationSummary
import de.valradex.wunddoku.domain.model.PatientStammdatenSnapshot
import de.valradex.wunddoku.domain.model.Photo
import de.valradex.wunddoku.domain.model.Signature
import java.time.Instant
import java.time.LocalDate

/**
 * The patient snapshot comes from the documentation row's own snapshot fields, not from a patient
 * record. Photos and signatures are mapped inline. sortedBy is stable, so rows with equal
 * orderIndex keep their incoming order. A stored createdAt of 1000 becomes 1970-01-01T00:00:01Z.
 */
fun DocumentationWithDetails.toDomain(): Documentation = Documentation(
    id = documentation.id,
    patientId = documentation.patientId,
    patientSnapshot = documentation.toPatientSnapshot(),
    status = documentation.status,
    createdAt = Instant.ofEpochMilli(documentation.createdAt),
    updatedAt = Instant.ofEpochMilli(documentation.updatedAt),
    continuedFromDocumentationId = documentation.continuedFromDocumentationId,
    catalogVersion = documentation.catalogVersion,
    blocks = blocks
        .sortedBy { it.blockState.blockOrder }
        .map { it.toDomain() },
    photos = photos
        .sortedBy { it.orderIndex }
        .map { entity ->
            Photo(
                id = entity.id,
                documentationId = entity.documentationId,
                fileName = entity.fileName,
                orderIndex = entity.orderIndex,
                createdAt = Instant.ofEpochMilli(entity.createdAt),
            )
        },
    signatures = signatures
        .sortedBy { it.orderIndex }
        .map { entity ->
            Signature(
                id = entity.id,
                documentationId = entity.documentationId,
                signerName = entity.signerName,
                fileName = entity.fileName,
                orderIndex = entity.orderIndex,
                createdAt = Instant.ofEpochMilli(entity.createdAt),
            )
        },
)

/**
 * The title comes from titleSnapshot, the block's stored copy, and items are ordered by itemOrder
 * before each one is mapped.
 */
fun BlockStateWithItems.toDomain(): DocumentationBlock = DocumentationBlock(
    blockStateId = blockState.id,
    definitionId = blockState.blockDefinitionId,
    title = blockState.titleSnapshot,
    order = blockState.blockOrder,
    items = checkItems
        .sortedBy { it.itemOrder }
        .map { it.toDomain() },
)

/**
 * Fields are copied one to one; only the row id is renamed to checkItemStateId, and definitionId
 * keeps the link to the item definition.
 */
fun CheckItemStateEntity.toDomain(): CheckItem = CheckItem(
    checkItemStateId = id,
    definitionId = checkItemDefinitionId,
    label = labelSnapshot,
    order = itemOrder,
    checked = checked,
    isFreeText = isFreeText,
    freeTextValue = freeTextValue,
    isStaticHint = isStaticHint,
    inputSpec = inputSpec,
)

/**
 * patientFullName joins the snapshot names with one space; an empty first or last name leaves a
 * leading or trailing space.
 */
fun DocumentationEntity.toSummary(): DocumentationSummary = DocumentationSummary(
    id = id,
    patientId = patientId,
    patientFullName = "$patientFirstNameSnapshot $patientLastNameSnapshot",
    status = status,
    createdAt = Instant.ofEpochMilli(createdAt),
    updatedAt = Instant.ofEpochMilli(updatedAt),
)

/**
 * LocalDate.parse accepts only ISO yyyy-MM-dd text such as 1950-03-07. Any other format throws
 * DateTimeParseException, which also aborts the full documentation mapping that calls this.
 */
fun DocumentationEntity.toPatientSnapshot(): PatientStammdatenSnapshot = PatientStammdatenSnapshot(
    firstName = patientFirstNameSnapshot,
    lastName = patientLastNameSnapshot,
    birthDate = LocalDate.parse(patientBirthDateSnapshot),
    street = patientStreetSnapshot,
    postalCode = patientPostalCodeSnapshot,
    city = patientCitySnapshot,
)
