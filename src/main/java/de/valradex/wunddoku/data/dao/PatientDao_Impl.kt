/*
 * Implements PatientDao on a Room database. Writes go through three prepared statement adapters:
 * insert-or-replace, delete by id and update by id. Each write runs in its own transaction on
 * Room's coroutine executor. Reads acquire a RoomSQLiteQuery, bind its arguments and map cursor
 * rows by column name into PatientEntity or PatientWithLastDocumentation. One-shot reads release
 * their statement once the cursor is closed, while the two Flow reads keep the statement across
 * re-runs, because Room re-queries them whenever the patients or documentations table changes.
 */
package de.valradex.wunddoku.data.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import de.valradex.wunddoku.data.entity.PatientEntity
import java.util.ArrayList
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
public class PatientDao_Impl(
  __db: RoomDatabase,
) : PatientDao {
  /**
   * The single database that every adapter, query and transaction in this class runs against.
   */
  private val __db: RoomDatabase

  /**
   * Because the statement is INSERT OR REPLACE, a row that collides with an existing row on a
   * uniqueness constraint replaces that row instead of failing, so insert also works as an
   * overwrite.
   */
  private val __insertionAdapterOfPatientEntity: EntityInsertionAdapter<PatientEntity>

  /**
   * Matches rows only by id, so all other fields of the passed entity have no effect on which row
   * is removed.
   */
  private val __deletionAdapterOfPatientEntity: EntityDeletionOrUpdateAdapter<PatientEntity>

  /**
   * Rewrites all twelve columns of the row whose id equals the entity's id; OR ABORT makes a
   * constraint violation end the statement with an exception.
   */
  private val __updateAdapterOfPatientEntity: EntityDeletionOrUpdateAdapter<PatientEntity>

  init {
    this.__db = __db
    this.__insertionAdapterOfPatientEntity = object : EntityInsertionAdapter<PatientEntity>(__db) {
      // Placeholder positions 1 to 12 follow this column list, so bind below must use exactly the
      // same order; adding a column means changing both together.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `patients` (`id`,`firstName`,`lastName`,`birthDate`,`street`,`postalCode`,`city`,`phone1`,`phone2`,`phone3`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Non-null properties are bound directly, while phone2 and phone3 may be null and need an
      // explicit bindNull, because bindString only takes a non-null value.
      protected override fun bind(statement: SupportSQLiteStatement, entity: PatientEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.firstName)
        statement.bindString(3, entity.lastName)
        statement.bindString(4, entity.birthDate)
        statement.bindString(5, entity.street)
        statement.bindString(6, entity.postalCode)
        statement.bindString(7, entity.city)
        statement.bindString(8, entity.phone1)
        val _tmpPhone2: String? = entity.phone2
        if (_tmpPhone2 == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpPhone2)
        }
        val _tmpPhone3: String? = entity.phone3
        if (_tmpPhone3 == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, _tmpPhone3)
        }
        // Both timestamps are stored as integer longs and read back with getLong in the queries
        // below.
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
      }
    }
    this.__deletionAdapterOfPatientEntity = object :
        EntityDeletionOrUpdateAdapter<PatientEntity>(__db) {
      // A single placeholder, bound to the entity's id in bind below.
      protected override fun createQuery(): String = "DELETE FROM `patients` WHERE `id` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, entity: PatientEntity) {
        statement.bindString(1, entity.id)
      }
    }
    this.__updateAdapterOfPatientEntity = object :
        EntityDeletionOrUpdateAdapter<PatientEntity>(__db) {
      // Thirteen placeholders: twelve SET values followed by the WHERE id. Because the id is bound
      // at both position 1 and position 13, an update never moves a row to a new id. For example,
      // an entity with id "a" sets id to "a" where id is "a"; if no such row exists, nothing
      // changes and no error is raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `patients` SET `id` = ?,`firstName` = ?,`lastName` = ?,`birthDate` = ?,`street` = ?,`postalCode` = ?,`city` = ?,`phone1` = ?,`phone2` = ?,`phone3` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, entity: PatientEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.firstName)
        statement.bindString(3, entity.lastName)
        statement.bindString(4, entity.birthDate)
        statement.bindString(5, entity.street)
        statement.bindString(6, entity.postalCode)
        statement.bindString(7, entity.city)
        statement.bindString(8, entity.phone1)
        val _tmpPhone2: String? = entity.phone2
        if (_tmpPhone2 == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, _tmpPhone2)
        }
        val _tmpPhone3: String? = entity.phone3
        if (_tmpPhone3 == null) {
          statement.bindNull(10)
        } else {
          statement.bindString(10, _tmpPhone3)
        }
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
        // Position 13 is the WHERE id, which selects the row to rewrite.
        statement.bindString(13, entity.id)
      }
    }
  }

  /**
   * Passing true runs the callable in Room's transaction context; the explicit begin/end then
   * makes the insert commit as a unit.
   */
  public override suspend fun insert(patient: PatientEntity): Unit = CoroutinesRoom.execute(__db,
      true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        // If this throws, setTransactionSuccessful is skipped and endTransaction in the finally
        // block rolls the transaction back before the exception reaches the caller.
        __insertionAdapterOfPatientEntity.insert(patient)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * handle returns the number of affected rows, which is discarded here, so deleting an id that is
   * not stored completes silently.
   */
  public override suspend fun delete(patient: PatientEntity): Unit = CoroutinesRoom.execute(__db,
      true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __deletionAdapterOfPatientEntity.handle(patient)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Follows the same begin, mark successful, end pattern as insert; an OR ABORT failure rolls back
   * and propagates.
   */
  public override suspend fun update(patient: PatientEntity): Unit = CoroutinesRoom.execute(__db,
      true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __updateAdapterOfPatientEntity.handle(patient)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Returns the first row with this id, or null when there is none.
   */
  public override suspend fun getById(id: String): PatientEntity? {
    val _sql: String = "SELECT * FROM patients WHERE id = ?"
    // Takes a statement with room for one argument from Room's pool; it must go back through
    // release once the cursor is done.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, id)
    // The cancellation signal lets cancelling the calling coroutine interrupt the running query.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<PatientEntity?> {
      public override fun call(): PatientEntity? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Columns are looked up by name rather than position, so a result without one of these
          // columns throws here instead of reading the wrong field.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_cursor, "firstName")
          val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_cursor, "lastName")
          val _columnIndexOfBirthDate: Int = getColumnIndexOrThrow(_cursor, "birthDate")
          val _columnIndexOfStreet: Int = getColumnIndexOrThrow(_cursor, "street")
          val _columnIndexOfPostalCode: Int = getColumnIndexOrThrow(_cursor, "postalCode")
          val _columnIndexOfCity: Int = getColumnIndexOrThrow(_cursor, "city")
          val _columnIndexOfPhone1: Int = getColumnIndexOrThrow(_cursor, "phone1")
          val _columnIndexOfPhone2: Int = getColumnIndexOrThrow(_cursor, "phone2")
          val _columnIndexOfPhone3: Int = getColumnIndexOrThrow(_cursor, "phone3")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _result: PatientEntity?
          if (_cursor.moveToFirst()) {
            val _tmpId: String
            // Non-null columns are read straight into non-null Strings; only phone2 and phone3 get
            // an isNull check.
            _tmpId = _cursor.getString(_columnIndexOfId)
            val _tmpFirstName: String
            _tmpFirstName = _cursor.getString(_columnIndexOfFirstName)
            val _tmpLastName: String
            _tmpLastName = _cursor.getString(_columnIndexOfLastName)
            val _tmpBirthDate: String
            _tmpBirthDate = _cursor.getString(_columnIndexOfBirthDate)
            val _tmpStreet: String
            _tmpStreet = _cursor.getString(_columnIndexOfStreet)
            val _tmpPostalCode: String
            _tmpPostalCode = _cursor.getString(_columnIndexOfPostalCode)
            val _tmpCity: String
            _tmpCity = _cursor.getString(_columnIndexOfCity)
            val _tmpPhone1: String
            _tmpPhone1 = _cursor.getString(_columnIndexOfPhone1)
            val _tmpPhone2: String?
            if (_cursor.isNull(_columnIndexOfPhone2)) {
              _tmpPhone2 = null
            } else {
              _tmpPhone2 = _cursor.getString(_columnIndexOfPhone2)
            }
            val _tmpPhone3: String?
            if (_cursor.isNull(_columnIndexOfPhone3)) {
              _tmpPhone3 = null
            } else {
              _tmpPhone3 = _cursor.getString(_columnIndexOfPhone3)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
            _result =
                PatientEntity(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDate,_tmpStreet,_tmpPostalCode,_tmpCity,_tmpPhone1,_tmpPhone2,_tmpPhone3,_tmpCreatedAt,_tmpUpdatedAt)
          } else {
            _result = null
          }
          return _result
        } finally {
          // The cursor is closed before the statement is released; after release the pooled
          // statement may be reused, so it must not be touched again.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * A correlated subquery attaches to each patient the largest createdAt among its documentations,
   * and the rows are ordered by last name, then first name.
   */
  public override fun observeAllWithLastDocumentation(): Flow<List<PatientWithLastDocumentation>> {
    val _sql: String =
        "\n        SELECT p.*, (SELECT MAX(d.createdAt) FROM documentations d WHERE d.patientId = p.id) AS lastDocumentationAt\n        FROM patients p\n        ORDER BY p.lastName, p.firstName\n        "
    // Zero arguments; the same statement is reused each time the Flow re-runs the query.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    // Listing both tables means any write to patients or documentations re-runs call() and emits a
    // fresh list.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("documentations", "patients"), object :
        Callable<List<PatientWithLastDocumentation>> {
      public override fun call(): List<PatientWithLastDocumentation> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_cursor, "firstName")
          val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_cursor, "lastName")
          val _columnIndexOfBirthDate: Int = getColumnIndexOrThrow(_cursor, "birthDate")
          val _columnIndexOfStreet: Int = getColumnIndexOrThrow(_cursor, "street")
          val _columnIndexOfPostalCode: Int = getColumnIndexOrThrow(_cursor, "postalCode")
          val _columnIndexOfCity: Int = getColumnIndexOrThrow(_cursor, "city")
          val _columnIndexOfPhone1: Int = getColumnIndexOrThrow(_cursor, "phone1")
          val _columnIndexOfPhone2: Int = getColumnIndexOrThrow(_cursor, "phone2")
          val _columnIndexOfPhone3: Int = getColumnIndexOrThrow(_cursor, "phone3")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _columnIndexOfLastDocumentationAt: Int = getColumnIndexOrThrow(_cursor,
              "lastDocumentationAt")
          // The list is presized to the row count, so adding rows never grows the array.
          val _result: MutableList<PatientWithLastDocumentation> =
              ArrayList<PatientWithLastDocumentation>(_cursor.getCount())
          // The cursor starts before the first row, so moveToNext visits every row; an empty table
          // yields an empty list rather than null.
          while (_cursor.moveToNext()) {
            val _item: PatientWithLastDocumentation
            val _tmpEmbedded: PatientEntity
            val _tmpLastDocumentationAt: Long?
            if (_cursor.isNull(_columnIndexOfLastDocumentationAt)) {
              _tmpLastDocumentationAt = null
            } else {
              _tmpLastDocumentationAt = _cursor.getLong(_columnIndexOfLastDocumentationAt)
            }
            val _tmpId: String
            _tmpId = _cursor.getString(_columnIndexOfId)
            val _tmpFirstName: String
            _tmpFirstName = _cursor.getString(_columnIndexOfFirstName)
            val _tmpLastName: String
            _tmpLastName = _cursor.getString(_columnIndexOfLastName)
            val _tmpBirthDate: String
            _tmpBirthDate = _cursor.getString(_columnIndexOfBirthDate)
            val _tmpStreet: String
            _tmpStreet = _cursor.getString(_columnIndexOfStreet)
            val _tmpPostalCode: String
            _tmpPostalCode = _cursor.getString(_columnIndexOfPostalCode)
            val _tmpCity: String
            _tmpCity = _cursor.getString(_columnIndexOfCity)
            val _tmpPhone1: String
            _tmpPhone1 = _cursor.getString(_columnIndexOfPhone1)
            val _tmpPhone2: String?
            if (_cursor.isNull(_columnIndexOfPhone2)) {
              _tmpPhone2 = null
            } else {
              _tmpPhone2 = _cursor.getString(_columnIndexOfPhone2)
            }
            val _tmpPhone3: String?
            if (_cursor.isNull(_columnIndexOfPhone3)) {
              _tmpPhone3 = null
            } else {
              _tmpPhone3 = _cursor.getString(_columnIndexOfPhone3)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
            _tmpEmbedded =
                PatientEntity(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDate,_tmpStreet,_tmpPostalCode,_tmpCity,_tmpPhone1,_tmpPhone2,_tmpPhone3,_tmpCreatedAt,_tmpUpdatedAt)
            // Pairs the rebuilt patient with its latest documentation time in one list element.
            _item =
                PatientWithLastDocumentation(_tmpEmbedded,_tmpLastDocumentationAt)
            _result.add(_item)
          }
          return _result
        } finally {
          // Only the cursor is closed here; the statement has to stay bound for the next re-run of
          // this Flow.
          _cursor.close()
        }
      }

      // The shared statement is returned to the pool only when this callable is garbage-collected,
      // because the Flow gives no single point where the query is finished.
      protected fun finalize() {
        _statement.release()
      }
    })
  }

  /**
   * Matches the query as a substring of last name, first name or birth date and returns results in
   * the same order and shape as observeAllWithLastDocumentation. SQLite's LIKE ignores ASCII case
   * by default, so "mei" matches "Meier", and % or _ inside query keep their wildcard meaning.
   */
  public override fun searchWithLastDocumentation(query: String): Flow<List<PatientWithLastDocumentation>> {
    val _sql: String =
        "\n        SELECT p.*, (SELECT MAX(d.createdAt) FROM documentations d WHERE d.patientId = p.id) AS lastDocumentationAt\n        FROM patients p\n        WHERE p.lastName LIKE '%' || ? || '%'\n           OR p.firstName LIKE '%' || ? || '%'\n           OR p.birthDate LIKE '%' || ? || '%'\n        ORDER BY p.lastName, p.firstName\n        "
    // Three arguments, one for each ? in the WHERE clause.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    // Each ? is a separate parameter, so the same search text is bound at positions 1, 2 and 3;
    // skipping one would leave that comparison without a value.
    _statement.bindString(_argIndex, query)
    _argIndex = 2
    _statement.bindString(_argIndex, query)
    _argIndex = 3
    _statement.bindString(_argIndex, query)
    // Re-runs on changes to either table, so both new matching patients and new documentations
    // update the emitted results.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("documentations", "patients"), object :
        Callable<List<PatientWithLastDocumentation>> {
      public override fun call(): List<PatientWithLastDocumentation> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_cursor, "firstName")
          val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_cursor, "lastName")
          val _columnIndexOfBirthDate: Int = getColumnIndexOrThrow(_cursor, "birthDate")
          val _columnIndexOfStreet: Int = getColumnIndexOrThrow(_cursor, "street")
          val _columnIndexOfPostalCode: Int = getColumnIndexOrThrow(_cursor, "postalCode")
          val _columnIndexOfCity: Int = getColumnIndexOrThrow(_cursor, "city")
          val _columnIndexOfPhone1: Int = getColumnIndexOrThrow(_cursor, "phone1")
          val _columnIndexOfPhone2: Int = getColumnIndexOrThrow(_cursor, "phone2")
          val _columnIndexOfPhone3: Int = getColumnIndexOrThrow(_cursor, "phone3")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _columnIndexOfLastDocumentationAt: Int = getColumnIndexOrThrow(_cursor,
              "lastDocumentationAt")
          val _result: MutableList<PatientWithLastDocumentation> =
              ArrayList<PatientWithLastDocumentation>(_cursor.getCount())
          // Each matching row becomes one element; no match gives an empty list.
          while (_cursor.moveToNext()) {
            val _item: PatientWithLastDocumentation
            val _tmpEmbedded: PatientEntity
            val _tmpLastDocumentationAt: Long?
            if (_cursor.isNull(_columnIndexOfLastDocumentationAt)) {
              _tmpLastDocumentationAt = null
            } else {
              _tmpLastDocumentationAt = _cursor.getLong(_columnIndexOfLastDocumentationAt)
            }
            val _tmpId: String
            _tmpId = _cursor.getString(_columnIndexOfId)
            val _tmpFirstName: String
            _tmpFirstName = _cursor.getString(_columnIndexOfFirstName)
            val _tmpLastName: String
            // Every row must carry a non-null value in each of the ten non-null columns read here.
            _tmpLastName = _cursor.getString(_columnIndexOfLastName)
            val _tmpBirthDate: String
            _tmpBirthDate = _cursor.getString(_columnIndexOfBirthDate)
            val _tmpStreet: String
            _tmpStreet = _cursor.getString(_columnIndexOfStreet)
            val _tmpPostalCode: String
            _tmpPostalCode = _cursor.getString(_columnIndexOfPostalCode)
            val _tmpCity: String
            _tmpCity = _cursor.getString(_columnIndexOfCity)
            val _tmpPhone1: String
            _tmpPhone1 = _cursor.getString(_columnIndexOfPhone1)
            val _tmpPhone2: String?
            if (_cursor.isNull(_columnIndexOfPhone2)) {
              _tmpPhone2 = null
            } else {
              _tmpPhone2 = _cursor.getString(_columnIndexOfPhone2)
            }
            val _tmpPhone3: String?
            if (_cursor.isNull(_columnIndexOfPhone3)) {
              _tmpPhone3 = null
            } else {
              _tmpPhone3 = _cursor.getString(_columnIndexOfPhone3)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
            _tmpEmbedded =
                PatientEntity(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDate,_tmpStreet,_tmpPostalCode,_tmpCity,_tmpPhone1,_tmpPhone2,_tmpPhone3,_tmpCreatedAt,_tmpUpdatedAt)
            _item =
                PatientWithLastDocumentation(_tmpEmbedded,_tmpLastDocumentationAt)
            _result.add(_item)
          }
          return _result
        } finally {
          // As in the unfiltered Flow, the statement stays acquired so that re-runs reuse the
          // bound search text.
          _cursor.close()
        }
      }

      // The statement is released only once this callable is collected.
      protected fun finalize() {
        _statement.release()
      }
    })
  }

  /**
   * Looks up a patient by exact first name, last name and birth date, and returns null when none
   * matches.
   */
  public override suspend fun findExisting(
    firstName: String,
    lastName: String,
    birthDate: String,
  ): PatientEntity? {
    // LIMIT 1 caps the result at one row; with several matches, no ORDER BY decides which one is
    // returned.
    val _sql: String =
        "\n        SELECT * FROM patients\n        WHERE firstName = ? AND lastName = ? AND birthDate = ?\n        LIMIT 1\n        "
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    var _argIndex: Int = 1
    // Arguments are bound in the order of the WHERE clause: first name, last name, then birth
    // date.
    _statement.bindString(_argIndex, firstName)
    _argIndex = 2
    _statement.bindString(_argIndex, lastName)
    _argIndex = 3
    _statement.bindString(_argIndex, birthDate)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    // Runs outside a transaction with a cancellation signal, the same way getById does.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<PatientEntity?> {
      public override fun call(): PatientEntity? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_cursor, "firstName")
          val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_cursor, "lastName")
          val _columnIndexOfBirthDate: Int = getColumnIndexOrThrow(_cursor, "birthDate")
          val _columnIndexOfStreet: Int = getColumnIndexOrThrow(_cursor, "street")
          val _columnIndexOfPostalCode: Int = getColumnIndexOrThrow(_cursor, "postalCode")
          val _columnIndexOfCity: Int = getColumnIndexOrThrow(_cursor, "city")
          val _columnIndexOfPhone1: Int = getColumnIndexOrThrow(_cursor, "phone1")
          val _columnIndexOfPhone2: Int = getColumnIndexOrThrow(_cursor, "phone2")
          val _columnIndexOfPhone3: Int = getColumnIndexOrThrow(_cursor, "phone3")
          val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _result: PatientEntity?
          if (_cursor.moveToFirst()) {
            val _tmpId: String
            _tmpId = _cursor.getString(_columnIndexOfId)
            val _tmpFirstName: String
            _tmpFirstName = _cursor.getString(_columnIndexOfFirstName)
            val _tmpLastName: String
            _tmpLastName = _cursor.getString(_columnIndexOfLastName)
            val _tmpBirthDate: String
            _tmpBirthDate = _cursor.getString(_columnIndexOfBirthDate)
            val _tmpStreet: String
            _tmpStreet = _cursor.getString(_columnIndexOfStreet)
            val _tmpPostalCode: String
            _tmpPostalCode = _cursor.getString(_columnIndexOfPostalCode)
            val _tmpCity: String
            _tmpCity = _cursor.getString(_columnIndexOfCity)
            val _tmpPhone1: String
            _tmpPhone1 = _cursor.getString(_columnIndexOfPhone1)
            val _tmpPhone2: String?
            if (_cursor.isNull(_columnIndexOfPhone2)) {
              _tmpPhone2 = null
            } else {
              _tmpPhone2 = _cursor.getString(_columnIndexOfPhone2)
            }
            val _tmpPhone3: String?
            if (_cursor.isNull(_columnIndexOfPhone3)) {
              _tmpPhone3 = null
            } else {
              _tmpPhone3 = _cursor.getString(_columnIndexOfPhone3)
            }
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_columnIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
            _result =
                PatientEntity(_tmpId,_tmpFirstName,_tmpLastName,_tmpBirthDate,_tmpStreet,_tmpPostalCode,_tmpCity,_tmpPhone1,_tmpPhone2,_tmpPhone3,_tmpCreatedAt,_tmpUpdatedAt)
          } else {
            _result = null
          }
          return _result
        } finally {
          // One-shot query, so the cursor and statement are both freed as soon as the result is
          // built.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Reports whether at least one documentation references this patient id.
   */
  public override suspend fun hasDocumentations(patientId: String): Boolean {
    // EXISTS produces a single column holding 0 or 1 and stops at the first match, so the
    // documentations are not counted.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM documentations WHERE patientId = ?)"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, patientId)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<Boolean> {
      public override fun call(): Boolean {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: Boolean
          // The EXISTS query always yields a row, so the false branch is only a fallback for a
          // cursor with no row.
          if (_cursor.moveToFirst()) {
            val _tmp: Int
            // Reads column 0 by position because the EXISTS expression has no alias to look up.
            _tmp = _cursor.getInt(0)
            // Any nonzero value counts as true, so 1 maps to true and 0 to false.
            _result = _tmp != 0
          } else {
            _result = false
          }
          return _result
        } finally {
          // Frees the cursor and returns the pooled statement, in the same order as the other
          // one-shot reads.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public companion object {
    /**
     * Every column maps directly to String, a nullable String or Long, so no converter classes are
     * listed.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
