/*
 * Immutable patient record with up to three phone numbers, of which only the first is required,
 * plus creation and update timestamps.
 */
package de.valradex.wunddoku.domain.model

import java.time.Instant
import java.time.LocalDate

data class Patient(
    val id: String,
    val firstName: String,
    val lastName: String,
    val birthDate: LocalDate,
    val street: String,
    val postalCode: String,
    val city: String,
    val phone1: String,
    val phone2: String?,
    val phone3: String?,
    val createdAt: Instant,
    val updatedAt: Instant
) {
    val fullName: String
        get() = "$firstName $lastName"

    /**
     * Recomputed on each access, so it always reflects the current street, postal code and city
     * values.
     */
    val displayAddress: String
        get() = "$street, $postalCode $city"
}
