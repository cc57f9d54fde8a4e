/*
 * Keeps name, birth date and address without id, phones or timestamps, and derives full name and
 * address strings the same way Patient does.
 */
package de.valradex.wunddoku.domain.model

import java.time.LocalDate

/**
 * Kopie der Stammdaten eines Patienten.
 */
data class PatientStammdatenSnapshot(
    val firstName: String,
    val lastName: String,
    val birthDate: LocalDate,
    val street: String,
    val postalCode: String,
    val city: String
) {
    val fullName: String
        get() = "$firstName $lastName"

    val displayAddress: String
        get() = "$street, $postalCode $city"
}
