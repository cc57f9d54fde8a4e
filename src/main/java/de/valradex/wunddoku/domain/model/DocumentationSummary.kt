/*
 * Holds a documentation's id, its patient's id and full name, its status, and its creation and
 * update instants as immutable values.
 */
package de.valradex.wunddoku.domain.model

import java.time.Instant

data class DocumentationSummary(
    val id: String,
    val patientId: String,
    val patientFullName: String,
    val status: DocumentationStatus,
    val createdAt: Instant,
    val updatedAt: Instant,
)
