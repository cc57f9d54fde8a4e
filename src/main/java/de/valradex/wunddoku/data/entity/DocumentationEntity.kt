/*
 * Immutable record of one documentation, tied to a patient by patientId and, if
 * continuedFromDocumentationId is set, to another documentation.
 */
package de.valradex.wunddoku.data.entity

import de.valradex.wunddoku.domain.model.DocumentationStatus

/**
 * Patient name, birth date and address are kept here as its own strings, apart from any
 * PatientEntity.
 */
data class DocumentationEntity(
    val id: String,
    val patientId: String,
    val status: DocumentationStatus,
    val createdAt: Long,
    val updatedAt: Long,
    val continuedFromDocumentationId: String?,
    val pdfLastGeneratedAt: Long?,
    val catalogVersion: Int,
    val patientFirstNameSnapshot: String,
    val patientLastNameSnapshot: String,
    val patientBirthDateSnapshot: String,
    val patientStreetSnapshot: String,
    val patientPostalCodeSnapshot: String,
    val patientCitySnapshot: String,
)
