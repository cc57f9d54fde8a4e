/*
 * Converts patient records between their stored and domain forms in both directions. The birth
 * date moves between an ISO string and a LocalDate, timestamps move between epoch milliseconds and
 * Instants, and all other fields are copied unchanged.
 */
package de.valradex.wunddoku.data.mapper

import de.valradex.wunddoku.data.entity.PatientEntity
import de.valradex.wunddoku.domain.model.Patient
import java.time.Instant
import java.time.LocalDate

/**
 * Throws DateTimeParseException if the stored birth date is not ISO yyyy-MM-dd text.
 */
fun PatientEntity.toDomain(): Patient = Patient(
    id = id,
    firstName = firstName,
    lastName = lastName,
    birthDate = LocalDate.parse(birthDate),
    street = street,
    postalCode = postalCode,
    city = city,
    phone1 = phone1,
    phone2 = phone2,
    phone3 = phone3,
    createdAt = Instant.ofEpochMilli(createdAt),
    updatedAt = Instant.ofEpochMilli(updatedAt),
)

/**
 * LocalDate.toString writes ISO text, so the birth date reads back unchanged. toEpochMilli drops
 * precision below one millisecond, so Instants with finer precision do not round-trip exactly.
 */
fun Patient.toEntity(): PatientEntity = PatientEntity(
    id = id,
    firstName = firstName,
    lastName = lastName,
    birthDate = birthDate.toString(),
    street = street,
    postalCode = postalCode,
    city = city,
    phone1 = phone1,
    phone2 = phone2,
    phone3 = phone3,
    createdAt = createdAt.toEpochMilli(),
    updatedAt = updatedAt.toEpochMilli(),
)
