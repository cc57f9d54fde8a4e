/*
 * Declares Room access to the patients table: insert with replace, update, delete, lookups by id
 * or by exact name and birth date, and observable patient lists that LEFT JOIN documentations.
 * Those lists carry each patient's newest documentedAt as lastDocumentationAt. hasDocumentations
 * answers with an EXISTS query instead of counting rows.
 */
package de.valradex.wunddoku.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import de.valradex.wunddoku.data.entity.PatientEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PatientDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(patient: PatientEntity)

    @Update
    suspend fun update(patient: PatientEntity)

    @Delete
    suspend fun delete(patient: PatientEntity)

    /**
     * Requires an exact match on all three values. birthDate is compared as text, so it must use
     * the same format as the stored value. With duplicate patients, LIMIT 1 returns just one of
     * them.
     */
    @Query("SELECT * FROM patients WHERE firstName = :firstName AND lastName = :lastName AND birthDate = :birthDate LIMIT 1")
    suspend fun findExisting(firstName: String, lastName: String, birthDate: String): PatientEntity?

    @Query("SELECT * FROM patients WHERE id = :id")
    suspend fun getById(id: String): PatientEntity?

    @Query(
        "SELECT p.*, MAX(d.documentedAt) AS lastDocumentationAt " +
        "FROM patients p " +
        "LEFT JOIN documentations d ON d.patientId = p.id " +
        "GROUP BY p.id"
    )
    /**
     * The LEFT JOIN keeps patients with no documentation. For them MAX finds no rows and
     * lastDocumentationAt is null. GROUP BY p.id returns one row per patient.
     */
    fun observeAllWithLastDocumentation(): Flow<List<PatientWithLastDocumentation>>

    @Query(
        "SELECT p.*, MAX(d.documentedAt) AS lastDocumentationAt " +
        "FROM patients p " +
        "LEFT JOIN documentations d ON d.patientId = p.id " +
        "WHERE p.fullName LIKE :query OR p.patientNumber LIKE :query OR p.clinicCaseNumber LIKE :query " +
        "GROUP BY p.id"
    )
    /**
     * WHERE filters patients before grouping, using LIKE with caller-supplied wildcards on name,
     * patient number and clinic case number. Matching patients keep their newest documentation
     * time.
     */
    fun searchWithLastDocumentation(query: String): Flow<List<PatientWithLastDocumentation>>

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM documentations WHERE patientId = :patientId LIMIT 1)")
    suspend fun hasDocumentations(patientId: String): Boolean
}
