/*
 * Immutable patient record with name, birth date, address and up to three phone numbers, of which
 * only phone1 is non-null.
 */
package de.valradex.wunddoku.data.entity

data class PatientEntity(
    val id: String,
    val firstName: String,
    val lastName: String,
    val birthDate: String,
    val street: String,
    val postalCode: String,
    val city: String,
    val phone1: String,
    val phone2: String?,
    val phone3: String?,
    val createdAt: Long,
    val updatedAt: Long,
)
