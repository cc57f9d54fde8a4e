package de.valradex.wunddoku.domain.model

import java.time.Instant

/**
 * Eine Dokumentation zu einem Patienten.
 * - [continuedFromDocumentationId]: non-null heißt, dieser Datensatz führt
 *   die Dokumentation mit dieser Id weiter.
 */
data class Documentation(
    val id: String,
    val patientId: String,
    /** Snapshot der Stammdaten des Patienten. */
    val patientSnapshot: PatientStammdatenSnapshot,
    val status: DocumentationStatus,
    val createdAt: Instant,
    val updatedAt: Instant,
    val continuedFromDocumentationId: String?,
    /** Version des Katalogs, mit dem die Dokumentation angelegt wurde. */
    val catalogVersion: Int,
    val blocks: List<DocumentationBlock>,
    val photos: List<Photo>,
    val signatures: List<Signature>,
)
