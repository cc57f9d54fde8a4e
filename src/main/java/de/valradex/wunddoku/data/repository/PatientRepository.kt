/*
 * Reads and writes patients through the DAO, turning stored rows into domain patients or list
 * entries. Both list queries return flows that re-map each emitted list through toListItem. upsert
 * first looks up the row so it can keep the stored creation time, then chooses between insert and
 * update. delete also looks the row up first and does nothing for an unknown id.
 */
package de.valradex.wunddoku.data.repository

import de.valradex.wunddoku.data.dao.PatientDao
import de.valradex.wunddoku.data.dao.PatientWithLastDocumentation
import de.valradex.wunddoku.data.mapper.toDomain
import de.valradex.wunddoku.data.mapper.toEntity
import de.valradex.wunddoku.domain.model.Patient
import de.valradex.wunddoku.domain.model.PatientListItem
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Zugriff auf Patientendaten.
 */
class PatientRepository(private val patientDao: PatientDao) {

    fun observeAll(): Flow<List<PatientListItem>> =
        patientDao.observeAllWithLastDocumentation().map { list -> list.map { it.toListItem() } }

    fun search(query: String): Flow<List<PatientListItem>> =
        patientDao.searchWithLastDocumentation(query).map { list -> list.map { it.toListItem() } }

    suspend fun getById(id: String): Patient? = patientDao.getById(id)?.toDomain()

    /** Dublettenerkennung: gleicher Vor-/Nachname und gleiches Geburtsdatum. */
    suspend fun findExisting(firstName: String, lastName: String, birthDate: LocalDate): Patient? =
        patientDao.findExisting(firstName, lastName, birthDate.toString())?.toDomain()

    /**
     * Erzeugt eine neue Patienten-ID im UUID-Format.
     */
    fun newId(): String = UUID.randomUUID().toString()

    suspend fun upsert(patient: Patient): Patient {
        val existing = patientDao.getById(patient.id)
        val now = Instant.now()
        // Both timestamps share one now, so a new patient gets equal createdAt and updatedAt. For
        // an existing row, say with stored createdAt 1000, that 1000 is kept, whatever the caller
        // passed.
        val patientToSave = if (existing == null) {
            patient.copy(createdAt = now, updatedAt = now)
        } else {
            patient.copy(createdAt = Instant.ofEpochMilli(existing.createdAt), updatedAt = now)
        }
        if (existing == null) patientDao.insert(patientToSave.toEntity()) else patientDao.update(patientToSave.toEntity())
        return patientToSave
    }

    suspend fun hasDocumentations(patientId: String): Boolean = patientDao.hasDocumentations(patientId)

    suspend fun delete(patientId: String) {
        patientDao.getById(patientId)?.let { patientDao.delete(it) }
    }

    /**
     * LocalDate.parse expects ISO text and throws on any other stored birth date format.
     */
    private fun PatientWithLastDocumentation.toListItem() = PatientListItem(
        id = patient.id,
        fullName = "${patient.firstName} ${patient.lastName}",
        birthDate = LocalDate.parse(patient.birthDate),
        street = patient.street,
        postalCode = patient.postalCode,
        city = patient.city,
        lastDocumentationAt = lastDocumentationAt?.let(Instant::ofEpochMilli)
    )
}
