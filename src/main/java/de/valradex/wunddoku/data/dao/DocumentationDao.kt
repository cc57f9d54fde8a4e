/*
 * Declares Room access to the documentations table: observable lists sorted newest documentedAt
 * first, lookup by id, a count per patient, and single-row insert, update and delete. Two
 * @Transaction reads load a documentation together with its related rows as
 * DocumentationWithDetails. getLatestForPatient considers only rows with schemaVersion 1 and
 * orders them by generatedAt rather than documentedAt.
 */
package de.valradex.wunddoku.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import de.valradex.wunddoku.data.entity.DocumentationEntity
import de.valradex.wunddoku.data.entity.relations.DocumentationWithDetails
import kotlinx.coroutines.flow.Flow

@Dao
interface DocumentationDao {
    /**
     * Compares the same query string with LIKE against three columns. No % is added here, so the
     * caller must supply any wildcards. The Flow emits again whenever the table changes.
     */
    @Query("SELECT * FROM documentations WHERE enteredByUserId LIKE :query OR selectedDiagnoses LIKE :query OR enableExportPdf LIKE :query ORDER BY documentedAt DESC")
    fun search(query: String): Flow<List<DocumentationEntity>>

    @Query("SELECT * FROM documentations ORDER BY documentedAt DESC")
    fun observeAll(): Flow<List<DocumentationEntity>>

    @Query("SELECT * FROM documentations WHERE id = :id")
    suspend fun getById(id: String): DocumentationEntity?

    @Query("SELECT COUNT(*) FROM documentations WHERE patientId = :patientId")
    suspend fun countForPatient(patientId: String): Int

    /**
     * REPLACE deletes any row with the same primary key and then inserts this one, so insert also
     * works as an overwrite.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(documentation: DocumentationEntity)

    @Update
    suspend fun update(documentation: DocumentationEntity)

    @Delete
    suspend fun delete(documentation: DocumentationEntity)

    @Transaction
    @Query("SELECT * FROM documentations WHERE id = :id")
    suspend fun getFullDocumentation(id: String): DocumentationWithDetails?

    @Transaction
    @Query("SELECT * FROM documentations WHERE patientId = :patientId AND schemaVersion = 1 ORDER BY generatedAt DESC LIMIT 1")
    suspend fun getLatestForPatient(patientId: String): DocumentationWithDetails?
}
