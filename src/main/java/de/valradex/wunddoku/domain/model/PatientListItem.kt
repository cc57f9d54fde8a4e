/*
 * Condensed patient row for lists, carrying a precombined full name and a nullable time of the
 * last documentation.
 */
package de.valradex.wunddoku.domain.model

import java.time.Instant
import java.time.LocalDate

data class PatientListItem(
    val id: String,
    val fullName: String,
    val birthDate: LocalDate,
    val street: String,
    val postalCode: String,
    val city: String,
    val lastDocumentationAt: Instant?
) {
    /**
     * Uses the same street, comma, postal code and city format as Patient.displayAddress.
     */
    val displayAddress: String
        get() = "$street, $postalCode $city"
}
