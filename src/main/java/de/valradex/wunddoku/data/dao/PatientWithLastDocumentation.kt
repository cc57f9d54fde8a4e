/*
 * Carries one row of the patient queries: @Embedded maps the p.* columns to PatientEntity, and
 * lastDocumentationAt is null when the patient has no documentations.
 */
package de.valradex.wunddoku.data.dao

import androidx.room.Embedded
import de.valradex.wunddoku.data.entity.PatientEntity

data class PatientWithLastDocumentation(
    @Embedded
    val patient: PatientEntity,
    val lastDocumentationAt: Long?
)
