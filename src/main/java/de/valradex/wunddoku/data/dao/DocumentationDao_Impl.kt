/*
 * Implements DocumentationDao on top of a RoomDatabase for the documentations table and the rows
 * that hang off each documentation. Writes go through three statement adapters inside explicit
 * transactions. Reads map the columns of each row by name into DocumentationEntity, either once as
 * a suspend call or as a Flow that re-runs when the named tables change. The two detail loaders
 * collect documentation ids from the parent cursor first, then fill block states (each with its
 * check item states), photos and signatures through batched IN queries, all within one
 * transaction. A single DocumentationStatusConverter is shared: reads decode the status with it,
 * and the insert and update adapters encode it.
 */
package de.valradex.wunddoku.`data`.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.collection.ArrayMap
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.appendPlaceholders
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.db.SupportSQLiteStatement
import de.valradex.wunddoku.`data`.entity.BlockStateEntity
import de.valradex.wunddoku.`data`.entity.CheckItemStateEntity
import de.valradex.wunddoku.`data`.entity.DocumentationEntity
import de.valradex.wunddoku.`data`.entity.PhotoEntity
import de.valradex.wunddoku.`data`.entity.SignatureEntity
import de.valradex.wunddoku.`data`.entity.converter.DocumentationStatusConverter
import de.valradex.wunddoku.`data`.entity.relations.BlockStateWithItems
import de.valradex.wunddoku.`data`.entity.relations.DocumentationWithDetails
import de.valradex.wunddoku.domain.model.DocumentationStatus
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * Every public query follows one path: bind arguments to a pooled RoomSQLiteQuery, run a Callable
 * through CoroutinesRoom, resolve column indices, then copy each column into the entity
 * constructor in parameter order. The statement is released afterwards, or when the Flow's
 * Callable is finalized.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName"])
public class DocumentationDao_Impl(
  __db: RoomDatabase,
) : DocumentationDao {
  /**
   * The one database handle that every query, transaction and adapter in this class uses; the
   * adapters receive the same instance in the init block below.
   */
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * Internal rather than private so that the insertion and update adapter classes can reach it
   * through their __dao reference. Text that fromStatus writes must come back unchanged through
   * toStatus, because every read path decodes the stored status with this same instance.
   */
  internal val __documentationStatusConverter: DocumentationStatusConverter =
      DocumentationStatusConverter()

  /**
   * Binds all fourteen columns into an INSERT OR REPLACE, so inserting an entity whose id already
   * exists replaces that row.
   */
  private val __insertionAdapterOfDocumentationEntity: EntityInsertionAdapter<DocumentationEntity>
  /**
   * Needs only the id of the entity; the other fields of the passed entity play no part in the
   * delete.
   */
  private val __deletionAdapterOfDocumentationEntity: EntityDeletionOrUpdateAdapter<DocumentationEntity>
  /**
   * Writes every column, id included, to the row whose id equals the entity's id.
   */
  private val __updateAdapterOfDocumentationEntity: EntityDeletionOrUpdateAdapter<DocumentationEntity>
  /**
   * Properties initialize in declaration order, so the converter already exists when this block
   * runs. The adapters only store the DAO reference and read the converter when they bind, which
   * happens after construction has finished.
   */
  init {
    this.__insertionAdapterOfDocumentationEntity = DocumentationDao_Impl1(__db, this)
    this.__deletionAdapterOfDocumentationEntity = DocumentationDao_Impl2(__db)
    this.__updateAdapterOfDocumentationEntity = DocumentationDao_Impl3(__db, this)
  }

  /**
   * The true flag runs the block on Room's transaction path. The explicit begin, successful and
   * end calls mean an exception from the adapter leaves setTransactionSuccessful unreached, so
   * endTransaction rolls the insert back.
   */
  public override suspend fun insert(documentation: DocumentationEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfDocumentationEntity.insert(documentation)
        // Marking success must be the last step inside try; anything that throws before it turns
        // endTransaction into a rollback.
        __db.setTransactionSuccessful()
      } finally {
        // Runs on both success and failure, so the transaction never stays open on this
        // connection.
        __db.endTransaction()
      }
    }
  })

  /**
   * Deleting an id that is not stored affects zero rows and raises no error. The affected-row
   * count from handle is discarded, so callers cannot tell whether a row was removed.
   */
  public override suspend fun delete(documentation: DocumentationEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        // handle binds the entity's id into the DELETE statement and executes it once.
        __deletionAdapterOfDocumentationEntity.handle(documentation)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * With UPDATE OR ABORT, a constraint violation throws out of handle. setTransactionSuccessful is
   * then skipped and the transaction is rolled back. An id with no stored row updates nothing and
   * does not throw.
   */
  public override suspend fun update(documentation: DocumentationEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        // Executes the update adapter once for this entity; the returned row count is ignored.
        __updateAdapterOfDocumentationEntity.handle(documentation)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Returns null when no row has the given id. The false flag runs the query outside a
   * transaction, because a single SELECT needs none.
   */
  public override suspend fun getById(id: String): DocumentationEntity? {
    val _sql: String = "SELECT * FROM documentations WHERE id = ?"
    // Borrows a pooled statement with one argument slot; it has to be released exactly once, which
    // the finally block below does.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    // SQLite bind positions start at 1, so the single placeholder in the WHERE clause is position
    // 1.
    _statement.bindString(_argIndex, id)
    // Lets cancellation of the calling coroutine cancel the running query through this signal.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<DocumentationEntity?> {
      public override fun call(): DocumentationEntity? {
        // Opens the cursor synchronously on the executor thread that CoroutinesRoom chose; no
        // cancellation signal is passed to this call.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Columns are looked up by name because SELECT * does not fix their positions in this
          // code. A missing column throws here, before any row is read.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfPatientId: Int = getColumnIndexOrThrow(_cursor, "patientId")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _cursorIndexOfContinuedFromDocumentationId: Int =
              getColumnIndexOrThrow(_cursor, "continuedFromDocumentationId")
          val _cursorIndexOfPdfLastGeneratedAt: Int = getColumnIndexOrThrow(_cursor,
              "pdfLastGeneratedAt")
          val _cursorIndexOfCatalogVersion: Int = getColumnIndexOrThrow(_cursor,
              "catalogVersion")
          val _cursorIndexOfPatientFirstNameSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientFirstNameSnapshot")
          val _cursorIndexOfPatientLastNameSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientLastNameSnapshot")
          val _cursorIndexOfPatientBirthDateSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientBirthDateSnapshot")
          val _cursorIndexOfPatientStreetSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientStreetSnapshot")
          val _cursorIndexOfPatientPostalCodeSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientPostalCodeSnapshot")
          val _cursorIndexOfPatientCitySnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientCitySnapshot")
          // Only the first row is turned into an entity; an empty cursor yields null instead of an
          // exception.
          val _result: DocumentationEntity?
          if (_cursor.moveToFirst()) {
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpPatientId: String
            _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId)
            val _tmpStatus: DocumentationStatus
            val _tmp: String
            _tmp = _cursor.getString(_cursorIndexOfStatus)
            // The status is stored as text and decoded by the shared converter, the counterpart of
            // fromStatus in the adapters.
            _tmpStatus = __documentationStatusConverter.toStatus(_tmp)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            // The two nullable columns are checked with isNull first because Cursor.getLong
            // returns 0 for SQL NULL, which would turn a missing timestamp into 0 instead of null.
            val _tmpContinuedFromDocumentationId: String?
            if (_cursor.isNull(_cursorIndexOfContinuedFromDocumentationId)) {
              _tmpContinuedFromDocumentationId = null
            } else {
              _tmpContinuedFromDocumentationId = _cursor.getString(_cursorIndexOfContinuedFromDocumentationId)
            }
            val _tmpPdfLastGeneratedAt: Long?
            if (_cursor.isNull(_cursorIndexOfPdfLastGeneratedAt)) {
              _tmpPdfLastGeneratedAt = null
            } else {
              _tmpPdfLastGeneratedAt = _cursor.getLong(_cursorIndexOfPdfLastGeneratedAt)
            }
            // catalogVersion is read as Int; the adapters write it widened with toLong, so values
            // outside the Int range would not survive a round trip.
            val _tmpCatalogVersion: Int
            _tmpCatalogVersion = _cursor.getInt(_cursorIndexOfCatalogVersion)
            val _tmpPatientFirstNameSnapshot: String
            _tmpPatientFirstNameSnapshot = _cursor.getString(_cursorIndexOfPatientFirstNameSnapshot)
            val _tmpPatientLastNameSnapshot: String
            _tmpPatientLastNameSnapshot = _cursor.getString(_cursorIndexOfPatientLastNameSnapshot)
            val _tmpPatientBirthDateSnapshot: String
            _tmpPatientBirthDateSnapshot = _cursor.getString(_cursorIndexOfPatientBirthDateSnapshot)
            val _tmpPatientStreetSnapshot: String
            _tmpPatientStreetSnapshot = _cursor.getString(_cursorIndexOfPatientStreetSnapshot)
            val _tmpPatientPostalCodeSnapshot: String
            _tmpPatientPostalCodeSnapshot = _cursor.getString(_cursorIndexOfPatientPostalCodeSnapshot)
            val _tmpPatientCitySnapshot: String
            _tmpPatientCitySnapshot = _cursor.getString(_cursorIndexOfPatientCitySnapshot)
            // Arguments are positional, so their order must match DocumentationEntity's
            // constructor exactly; swapping two String snapshots would compile and silently mix
            // the fields.
            _result = DocumentationEntity(_tmpId,_tmpPatientId,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpContinuedFromDocumentationId,_tmpPdfLastGeneratedAt,_tmpCatalogVersion,_tmpPatientFirstNameSnapshot,_tmpPatientLastNameSnapshot,_tmpPatientBirthDateSnapshot,_tmpPatientStreetSnapshot,_tmpPatientPostalCodeSnapshot,_tmpPatientCitySnapshot)
          } else {
            _result = null
          }
          // The return inside try still runs the finally block, so the cursor and statement are
          // freed before the value leaves call.
          return _result
        } finally {
          // Closing before releasing matters: release returns the statement to the shared pool,
          // after which it may be reused by another query.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * The Flow emits the full list once and again after every committed change to the documentations
   * table.
   */
  public override fun observeAll(): Flow<List<DocumentationEntity>> {
    // The newest documentation comes first; rows with equal createdAt have no defined relative
    // order.
    val _sql: String = "SELECT * FROM documentations ORDER BY createdAt DESC"
    // Zero bind arguments, because the query has no placeholders.
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    // The table array tells Room which invalidations re-run the Callable. The same Callable and
    // statement serve every emission, which is why the statement is not released after each query.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("documentations"), object : Callable<List<DocumentationEntity>> {
      public override fun call(): List<DocumentationEntity> {
        // A fresh cursor is opened on each emission and closed in the finally block below, while
        // the statement stays alive.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfPatientId: Int = getColumnIndexOrThrow(_cursor, "patientId")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _cursorIndexOfContinuedFromDocumentationId: Int =
              getColumnIndexOrThrow(_cursor, "continuedFromDocumentationId")
          val _cursorIndexOfPdfLastGeneratedAt: Int = getColumnIndexOrThrow(_cursor,
              "pdfLastGeneratedAt")
          val _cursorIndexOfCatalogVersion: Int = getColumnIndexOrThrow(_cursor,
              "catalogVersion")
          val _cursorIndexOfPatientFirstNameSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientFirstNameSnapshot")
          val _cursorIndexOfPatientLastNameSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientLastNameSnapshot")
          val _cursorIndexOfPatientBirthDateSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientBirthDateSnapshot")
          val _cursorIndexOfPatientStreetSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientStreetSnapshot")
          val _cursorIndexOfPatientPostalCodeSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientPostalCodeSnapshot")
          val _cursorIndexOfPatientCitySnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientCitySnapshot")
          // Presizes the list with the cursor's row count so it does not grow while filling; an
          // empty table gives an empty list.
          val _result: MutableList<DocumentationEntity> = ArrayList<DocumentationEntity>(_cursor.getCount())
          // The cursor starts before the first row, so moveToNext visits every row in the ORDER BY
          // order, and the list keeps that order.
          while (_cursor.moveToNext()) {
            val _item: DocumentationEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpPatientId: String
            _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId)
            val _tmpStatus: DocumentationStatus
            val _tmp: String
            _tmp = _cursor.getString(_cursorIndexOfStatus)
            _tmpStatus = __documentationStatusConverter.toStatus(_tmp)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            val _tmpContinuedFromDocumentationId: String?
            if (_cursor.isNull(_cursorIndexOfContinuedFromDocumentationId)) {
              _tmpContinuedFromDocumentationId = null
            } else {
              _tmpContinuedFromDocumentationId = _cursor.getString(_cursorIndexOfContinuedFromDocumentationId)
            }
            val _tmpPdfLastGeneratedAt: Long?
            if (_cursor.isNull(_cursorIndexOfPdfLastGeneratedAt)) {
              _tmpPdfLastGeneratedAt = null
            } else {
              _tmpPdfLastGeneratedAt = _cursor.getLong(_cursorIndexOfPdfLastGeneratedAt)
            }
            val _tmpCatalogVersion: Int
            _tmpCatalogVersion = _cursor.getInt(_cursorIndexOfCatalogVersion)
            val _tmpPatientFirstNameSnapshot: String
            _tmpPatientFirstNameSnapshot = _cursor.getString(_cursorIndexOfPatientFirstNameSnapshot)
            val _tmpPatientLastNameSnapshot: String
            _tmpPatientLastNameSnapshot = _cursor.getString(_cursorIndexOfPatientLastNameSnapshot)
            val _tmpPatientBirthDateSnapshot: String
            _tmpPatientBirthDateSnapshot = _cursor.getString(_cursorIndexOfPatientBirthDateSnapshot)
            val _tmpPatientStreetSnapshot: String
            _tmpPatientStreetSnapshot = _cursor.getString(_cursorIndexOfPatientStreetSnapshot)
            val _tmpPatientPostalCodeSnapshot: String
            _tmpPatientPostalCodeSnapshot = _cursor.getString(_cursorIndexOfPatientPostalCodeSnapshot)
            val _tmpPatientCitySnapshot: String
            _tmpPatientCitySnapshot = _cursor.getString(_cursorIndexOfPatientCitySnapshot)
            _item = DocumentationEntity(_tmpId,_tmpPatientId,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpContinuedFromDocumentationId,_tmpPdfLastGeneratedAt,_tmpCatalogVersion,_tmpPatientFirstNameSnapshot,_tmpPatientLastNameSnapshot,_tmpPatientBirthDateSnapshot,_tmpPatientStreetSnapshot,_tmpPatientPostalCodeSnapshot,_tmpPatientCitySnapshot)
            _result.add(_item)
          }
          // Each emission returns a new list, so consumers do not share a mutable list across
          // emissions.
          return _result
        } finally {
          // Only the cursor is closed here; closing or releasing the statement at this point would
          // break the next emission.
          _cursor.close()
        }
      }

      // The statement is released only when the Callable object is garbage-collected, that is,
      // after the Flow and its collectors no longer hold it.
      protected fun finalize() {
        _statement.release()
      }
    })
  }

  /**
   * Matches a patient's last name, first name or birth date as a substring and emits the matching
   * documentations, newest first. For example, the query "ei" matches a lastName of "Meier".
   */
  public override fun search(query: String): Flow<List<DocumentationEntity>> {
    // The JOIN drops documentations whose patientId has no row in patients. Because of the '%' on
    // both sides, an empty query matches every non-null value, so it returns every joined
    // documentation. A % or _ inside the query text acts as a LIKE wildcard, because it is bound
    // as is.
    val _sql: String = """
        |
        |        SELECT d.* FROM documentations d
        |        JOIN patients p ON p.id = d.patientId
        |        WHERE p.lastName LIKE '%' || ? || '%'
        |           OR p.firstName LIKE '%' || ? || '%'
        |           OR p.birthDate LIKE '%' || ? || '%'
        |        ORDER BY d.createdAt DESC
        |        
    """.trimMargin()
    // Three argument slots, one for each LIKE placeholder, even though all three get the same
    // text.
    val _statement: RoomSQLiteQuery = acquire(_sql, 3)
    var _argIndex: Int = 1
    // The same query string is bound at positions 1, 2 and 3, so one search term is tested against
    // all three patient columns.
    _statement.bindString(_argIndex, query)
    _argIndex = 2
    _statement.bindString(_argIndex, query)
    _argIndex = 3
    _statement.bindString(_argIndex, query)
    // Both tables are observed, so editing a patient's name re-runs the search even when no
    // documentation changed.
    return CoroutinesRoom.createFlow(__db, false, arrayOf("documentations", "patients"), object : Callable<List<DocumentationEntity>> {
      public override fun call(): List<DocumentationEntity> {
        // Only d.* is selected, so the cursor has the same column names as the documentations
        // table and the name lookups below cannot pick a patients column.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfPatientId: Int = getColumnIndexOrThrow(_cursor, "patientId")
          val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _cursorIndexOfContinuedFromDocumentationId: Int =
              getColumnIndexOrThrow(_cursor, "continuedFromDocumentationId")
          val _cursorIndexOfPdfLastGeneratedAt: Int = getColumnIndexOrThrow(_cursor,
              "pdfLastGeneratedAt")
          val _cursorIndexOfCatalogVersion: Int = getColumnIndexOrThrow(_cursor,
              "catalogVersion")
          val _cursorIndexOfPatientFirstNameSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientFirstNameSnapshot")
          val _cursorIndexOfPatientLastNameSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientLastNameSnapshot")
          val _cursorIndexOfPatientBirthDateSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientBirthDateSnapshot")
          val _cursorIndexOfPatientStreetSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientStreetSnapshot")
          val _cursorIndexOfPatientPostalCodeSnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientPostalCodeSnapshot")
          val _cursorIndexOfPatientCitySnapshot: Int =
              getColumnIndexOrThrow(_cursor, "patientCitySnapshot")
          // The row mapping below is the same as in observeAll; a change to the entity's columns
          // has to be made in every copy in this class.
          val _result: MutableList<DocumentationEntity> = ArrayList<DocumentationEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: DocumentationEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpPatientId: String
            _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId)
            val _tmpStatus: DocumentationStatus
            val _tmp: String
            _tmp = _cursor.getString(_cursorIndexOfStatus)
            _tmpStatus = __documentationStatusConverter.toStatus(_tmp)
            val _tmpCreatedAt: Long
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            val _tmpContinuedFromDocumentationId: String?
            if (_cursor.isNull(_cursorIndexOfContinuedFromDocumentationId)) {
              _tmpContinuedFromDocumentationId = null
            } else {
              _tmpContinuedFromDocumentationId = _cursor.getString(_cursorIndexOfContinuedFromDocumentationId)
            }
            val _tmpPdfLastGeneratedAt: Long?
            if (_cursor.isNull(_cursorIndexOfPdfLastGeneratedAt)) {
              _tmpPdfLastGeneratedAt = null
            } else {
              _tmpPdfLastGeneratedAt = _cursor.getLong(_cursorIndexOfPdfLastGeneratedAt)
            }
            val _tmpCatalogVersion: Int
            _tmpCatalogVersion = _cursor.getInt(_cursorIndexOfCatalogVersion)
            val _tmpPatientFirstNameSnapshot: String
            _tmpPatientFirstNameSnapshot = _cursor.getString(_cursorIndexOfPatientFirstNameSnapshot)
            val _tmpPatientLastNameSnapshot: String
            _tmpPatientLastNameSnapshot = _cursor.getString(_cursorIndexOfPatientLastNameSnapshot)
            val _tmpPatientBirthDateSnapshot: String
            _tmpPatientBirthDateSnapshot = _cursor.getString(_cursorIndexOfPatientBirthDateSnapshot)
            val _tmpPatientStreetSnapshot: String
            _tmpPatientStreetSnapshot = _cursor.getString(_cursorIndexOfPatientStreetSnapshot)
            val _tmpPatientPostalCodeSnapshot: String
            _tmpPatientPostalCodeSnapshot = _cursor.getString(_cursorIndexOfPatientPostalCodeSnapshot)
            val _tmpPatientCitySnapshot: String
            _tmpPatientCitySnapshot = _cursor.getString(_cursorIndexOfPatientCitySnapshot)
            _item = DocumentationEntity(_tmpId,_tmpPatientId,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpContinuedFromDocumentationId,_tmpPdfLastGeneratedAt,_tmpCatalogVersion,_tmpPatientFirstNameSnapshot,_tmpPatientLastNameSnapshot,_tmpPatientBirthDateSnapshot,_tmpPatientStreetSnapshot,_tmpPatientPostalCodeSnapshot,_tmpPatientCitySnapshot)
            _result.add(_item)
          }
          return _result
        } finally {
          _cursor.close()
        }
      }

      protected fun finalize() {
        _statement.release()
      }
    })
  }

  /**
   * Returns the documentation with its block states, photos and signatures, or null when the id is
   * unknown.
   */
  public override suspend fun getFullDocumentation(id: String): DocumentationWithDetails? {
    val _sql: String = "SELECT * FROM documentations WHERE id = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, id)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    // The true flag plus the explicit beginTransaction below make the parent query and the
    // relation queries read one consistent state. A write cannot slip in between them.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, object : Callable<DocumentationWithDetails?> {
      public override fun call(): DocumentationWithDetails? {
        // The transaction wraps the cursor as well as every relation fetch; endTransaction sits in
        // the outer finally so it runs even if query itself throws.
        __db.beginTransaction()
        try {
          // Unlike getById, this call passes true as the second flag of query.
          val _cursor: Cursor = query(__db, _statement, true, null)
          try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPatientId: Int = getColumnIndexOrThrow(_cursor, "patientId")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
            val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
            val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _cursorIndexOfContinuedFromDocumentationId: Int =
                getColumnIndexOrThrow(_cursor, "continuedFromDocumentationId")
            val _cursorIndexOfPdfLastGeneratedAt: Int = getColumnIndexOrThrow(_cursor,
                "pdfLastGeneratedAt")
            val _cursorIndexOfCatalogVersion: Int = getColumnIndexOrThrow(_cursor,
                "catalogVersion")
            val _cursorIndexOfPatientFirstNameSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientFirstNameSnapshot")
            val _cursorIndexOfPatientLastNameSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientLastNameSnapshot")
            val _cursorIndexOfPatientBirthDateSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientBirthDateSnapshot")
            val _cursorIndexOfPatientStreetSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientStreetSnapshot")
            val _cursorIndexOfPatientPostalCodeSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientPostalCodeSnapshot")
            val _cursorIndexOfPatientCitySnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientCitySnapshot")
            // Three maps, keyed by documentation id, each holding the list that the matching
            // relation fetch fills in place.
            val _collectionBlocks: ArrayMap<String, ArrayList<BlockStateWithItems>> =
                ArrayMap<String, ArrayList<BlockStateWithItems>>()
            // Photo lists are filled by the photos fetch, matched on documentationId.
            val _collectionPhotos: ArrayMap<String, ArrayList<PhotoEntity>> =
                ArrayMap<String, ArrayList<PhotoEntity>>()
            // Signature lists are filled by the signatures fetch, matched on documentationId.
            val _collectionSignatures: ArrayMap<String, ArrayList<SignatureEntity>> =
                ArrayMap<String, ArrayList<SignatureEntity>>()
            // The first pass over the cursor only gathers keys. Every id gets an empty list up
            // front, so a documentation with no children still has an entry, and the getValue
            // calls later cannot throw NoSuchElementException.
            while (_cursor.moveToNext()) {
              val _tmpKey: String
              _tmpKey = _cursor.getString(_cursorIndexOfId)
              if (!_collectionBlocks.containsKey(_tmpKey)) {
                _collectionBlocks.put(_tmpKey, ArrayList<BlockStateWithItems>())
              }
              val _tmpKey_1: String
              _tmpKey_1 = _cursor.getString(_cursorIndexOfId)
              if (!_collectionPhotos.containsKey(_tmpKey_1)) {
                _collectionPhotos.put(_tmpKey_1, ArrayList<PhotoEntity>())
              }
              val _tmpKey_2: String
              _tmpKey_2 = _cursor.getString(_cursorIndexOfId)
              if (!_collectionSignatures.containsKey(_tmpKey_2)) {
                _collectionSignatures.put(_tmpKey_2, ArrayList<SignatureEntity>())
              }
            }
            // Rewinds the cursor to before the first row after the key-gathering pass, so the
            // cursor is back in its starting state before the entity is built.
            _cursor.moveToPosition(-1)
            // These fetches must run after the key pass and before the entity is built. They fill
            // the lists already stored in the maps, and the same list objects go into the result.
            __fetchRelationshipblockStatesAsdeValradexWunddokuDataEntityRelationsBlockStateWithItems(_collectionBlocks)
            __fetchRelationshipphotosAsdeValradexWunddokuDataEntityPhotoEntity(_collectionPhotos)
            __fetchRelationshipsignaturesAsdeValradexWunddokuDataEntitySignatureEntity(_collectionSignatures)
            // Although the maps gather keys from every row, only the first row becomes the result;
            // with the id filter at most one row is expected.
            val _result: DocumentationWithDetails?
            if (_cursor.moveToFirst()) {
              val _tmpDocumentation: DocumentationEntity
              val _tmpId: String
              _tmpId = _cursor.getString(_cursorIndexOfId)
              val _tmpPatientId: String
              _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId)
              val _tmpStatus: DocumentationStatus
              val _tmp: String
              _tmp = _cursor.getString(_cursorIndexOfStatus)
              _tmpStatus = __documentationStatusConverter.toStatus(_tmp)
              val _tmpCreatedAt: Long
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
              val _tmpUpdatedAt: Long
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
              val _tmpContinuedFromDocumentationId: String?
              if (_cursor.isNull(_cursorIndexOfContinuedFromDocumentationId)) {
                _tmpContinuedFromDocumentationId = null
              } else {
                _tmpContinuedFromDocumentationId = _cursor.getString(_cursorIndexOfContinuedFromDocumentationId)
              }
              val _tmpPdfLastGeneratedAt: Long?
              if (_cursor.isNull(_cursorIndexOfPdfLastGeneratedAt)) {
                _tmpPdfLastGeneratedAt = null
              } else {
                _tmpPdfLastGeneratedAt = _cursor.getLong(_cursorIndexOfPdfLastGeneratedAt)
              }
              val _tmpCatalogVersion: Int
              _tmpCatalogVersion = _cursor.getInt(_cursorIndexOfCatalogVersion)
              val _tmpPatientFirstNameSnapshot: String
              _tmpPatientFirstNameSnapshot = _cursor.getString(_cursorIndexOfPatientFirstNameSnapshot)
              val _tmpPatientLastNameSnapshot: String
              _tmpPatientLastNameSnapshot = _cursor.getString(_cursorIndexOfPatientLastNameSnapshot)
              val _tmpPatientBirthDateSnapshot: String
              _tmpPatientBirthDateSnapshot = _cursor.getString(_cursorIndexOfPatientBirthDateSnapshot)
              val _tmpPatientStreetSnapshot: String
              _tmpPatientStreetSnapshot = _cursor.getString(_cursorIndexOfPatientStreetSnapshot)
              val _tmpPatientPostalCodeSnapshot: String
              _tmpPatientPostalCodeSnapshot = _cursor.getString(_cursorIndexOfPatientPostalCodeSnapshot)
              val _tmpPatientCitySnapshot: String
              _tmpPatientCitySnapshot = _cursor.getString(_cursorIndexOfPatientCitySnapshot)
              _tmpDocumentation = DocumentationEntity(_tmpId,_tmpPatientId,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpContinuedFromDocumentationId,_tmpPdfLastGeneratedAt,_tmpCatalogVersion,_tmpPatientFirstNameSnapshot,_tmpPatientLastNameSnapshot,_tmpPatientBirthDateSnapshot,_tmpPatientStreetSnapshot,_tmpPatientPostalCodeSnapshot,_tmpPatientCitySnapshot)
              val _tmpBlocksCollection: ArrayList<BlockStateWithItems>
              val _tmpKey_3: String
              _tmpKey_3 = _cursor.getString(_cursorIndexOfId)
              // Safe only because the first pass created a list for this id; a key missing from
              // the map would make getValue throw.
              _tmpBlocksCollection = _collectionBlocks.getValue(_tmpKey_3)
              val _tmpPhotosCollection: ArrayList<PhotoEntity>
              val _tmpKey_4: String
              _tmpKey_4 = _cursor.getString(_cursorIndexOfId)
              _tmpPhotosCollection = _collectionPhotos.getValue(_tmpKey_4)
              val _tmpSignaturesCollection: ArrayList<SignatureEntity>
              val _tmpKey_5: String
              _tmpKey_5 = _cursor.getString(_cursorIndexOfId)
              _tmpSignaturesCollection = _collectionSignatures.getValue(_tmpKey_5)
              // The child lists are handed over as ArrayList instances, without copying.
              _result = DocumentationWithDetails(_tmpDocumentation,_tmpBlocksCollection,_tmpPhotosCollection,_tmpSignaturesCollection)
            } else {
              _result = null
            }
            // The reads change no data, so committing here only marks that every relation fetch
            // finished without throwing.
            __db.setTransactionSuccessful()
            return _result
          } finally {
            // The cursor and statement are freed before endTransaction in the outer finally runs.
            _cursor.close()
            _statement.release()
          }
        } finally {
          // Ends the transaction opened at the start of call, after the inner finally has closed
          // the cursor.
          __db.endTransaction()
        }
      }
    })
  }

  /**
   * Loads the newest documentation of a patient with all its details through the same relation
   * fetches as getFullDocumentation; a patient without documentations gives null.
   */
  public override suspend fun getLatestForPatient(patientId: String): DocumentationWithDetails? {
    // ORDER BY createdAt DESC with LIMIT 1 keeps only the newest row; when two rows share the
    // highest createdAt, which one comes back is not defined.
    val _sql: String = """
        |
        |        SELECT * FROM documentations
        |        WHERE patientId = ?
        |        ORDER BY createdAt DESC
        |        LIMIT 1
        |        
    """.trimMargin()
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, patientId)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    // Runs on the transaction path with an explicit transaction below, for the same
    // consistent-snapshot reason as getFullDocumentation.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, object : Callable<DocumentationWithDetails?> {
      public override fun call(): DocumentationWithDetails? {
        __db.beginTransaction()
        try {
          val _cursor: Cursor = query(__db, _statement, true, null)
          try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPatientId: Int = getColumnIndexOrThrow(_cursor, "patientId")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
            val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
            val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _cursorIndexOfContinuedFromDocumentationId: Int =
                getColumnIndexOrThrow(_cursor, "continuedFromDocumentationId")
            val _cursorIndexOfPdfLastGeneratedAt: Int = getColumnIndexOrThrow(_cursor,
                "pdfLastGeneratedAt")
            val _cursorIndexOfCatalogVersion: Int = getColumnIndexOrThrow(_cursor,
                "catalogVersion")
            val _cursorIndexOfPatientFirstNameSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientFirstNameSnapshot")
            val _cursorIndexOfPatientLastNameSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientLastNameSnapshot")
            val _cursorIndexOfPatientBirthDateSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientBirthDateSnapshot")
            val _cursorIndexOfPatientStreetSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientStreetSnapshot")
            val _cursorIndexOfPatientPostalCodeSnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientPostalCodeSnapshot")
            val _cursorIndexOfPatientCitySnapshot: Int =
                getColumnIndexOrThrow(_cursor, "patientCitySnapshot")
            val _collectionBlocks: ArrayMap<String, ArrayList<BlockStateWithItems>> =
                ArrayMap<String, ArrayList<BlockStateWithItems>>()
            val _collectionPhotos: ArrayMap<String, ArrayList<PhotoEntity>> =
                ArrayMap<String, ArrayList<PhotoEntity>>()
            val _collectionSignatures: ArrayMap<String, ArrayList<SignatureEntity>> =
                ArrayMap<String, ArrayList<SignatureEntity>>()
            // Because of LIMIT 1 this pass adds at most one key to each map, so each relation
            // fetch binds at most one id.
            while (_cursor.moveToNext()) {
              val _tmpKey: String
              _tmpKey = _cursor.getString(_cursorIndexOfId)
              if (!_collectionBlocks.containsKey(_tmpKey)) {
                _collectionBlocks.put(_tmpKey, ArrayList<BlockStateWithItems>())
              }
              val _tmpKey_1: String
              _tmpKey_1 = _cursor.getString(_cursorIndexOfId)
              if (!_collectionPhotos.containsKey(_tmpKey_1)) {
                _collectionPhotos.put(_tmpKey_1, ArrayList<PhotoEntity>())
              }
              val _tmpKey_2: String
              _tmpKey_2 = _cursor.getString(_cursorIndexOfId)
              if (!_collectionSignatures.containsKey(_tmpKey_2)) {
                _collectionSignatures.put(_tmpKey_2, ArrayList<SignatureEntity>())
              }
            }
            // Returns the cursor to before the first row before the relation fetches and the build
            // step.
            _cursor.moveToPosition(-1)
            __fetchRelationshipblockStatesAsdeValradexWunddokuDataEntityRelationsBlockStateWithItems(_collectionBlocks)
            __fetchRelationshipphotosAsdeValradexWunddokuDataEntityPhotoEntity(_collectionPhotos)
            __fetchRelationshipsignaturesAsdeValradexWunddokuDataEntitySignatureEntity(_collectionSignatures)
            // Building the result follows getFullDocumentation line for line; only the SQL and its
            // bound argument differ.
            val _result: DocumentationWithDetails?
            if (_cursor.moveToFirst()) {
              val _tmpDocumentation: DocumentationEntity
              val _tmpId: String
              _tmpId = _cursor.getString(_cursorIndexOfId)
              val _tmpPatientId: String
              _tmpPatientId = _cursor.getString(_cursorIndexOfPatientId)
              val _tmpStatus: DocumentationStatus
              val _tmp: String
              _tmp = _cursor.getString(_cursorIndexOfStatus)
              _tmpStatus = __documentationStatusConverter.toStatus(_tmp)
              val _tmpCreatedAt: Long
              _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
              val _tmpUpdatedAt: Long
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
              val _tmpContinuedFromDocumentationId: String?
              if (_cursor.isNull(_cursorIndexOfContinuedFromDocumentationId)) {
                _tmpContinuedFromDocumentationId = null
              } else {
                _tmpContinuedFromDocumentationId = _cursor.getString(_cursorIndexOfContinuedFromDocumentationId)
              }
              val _tmpPdfLastGeneratedAt: Long?
              if (_cursor.isNull(_cursorIndexOfPdfLastGeneratedAt)) {
                _tmpPdfLastGeneratedAt = null
              } else {
                _tmpPdfLastGeneratedAt = _cursor.getLong(_cursorIndexOfPdfLastGeneratedAt)
              }
              val _tmpCatalogVersion: Int
              _tmpCatalogVersion = _cursor.getInt(_cursorIndexOfCatalogVersion)
              val _tmpPatientFirstNameSnapshot: String
              _tmpPatientFirstNameSnapshot = _cursor.getString(_cursorIndexOfPatientFirstNameSnapshot)
              val _tmpPatientLastNameSnapshot: String
              _tmpPatientLastNameSnapshot = _cursor.getString(_cursorIndexOfPatientLastNameSnapshot)
              val _tmpPatientBirthDateSnapshot: String
              _tmpPatientBirthDateSnapshot = _cursor.getString(_cursorIndexOfPatientBirthDateSnapshot)
              val _tmpPatientStreetSnapshot: String
              _tmpPatientStreetSnapshot = _cursor.getString(_cursorIndexOfPatientStreetSnapshot)
              val _tmpPatientPostalCodeSnapshot: String
              _tmpPatientPostalCodeSnapshot = _cursor.getString(_cursorIndexOfPatientPostalCodeSnapshot)
              val _tmpPatientCitySnapshot: String
              _tmpPatientCitySnapshot = _cursor.getString(_cursorIndexOfPatientCitySnapshot)
              _tmpDocumentation = DocumentationEntity(_tmpId,_tmpPatientId,_tmpStatus,_tmpCreatedAt,_tmpUpdatedAt,_tmpContinuedFromDocumentationId,_tmpPdfLastGeneratedAt,_tmpCatalogVersion,_tmpPatientFirstNameSnapshot,_tmpPatientLastNameSnapshot,_tmpPatientBirthDateSnapshot,_tmpPatientStreetSnapshot,_tmpPatientPostalCodeSnapshot,_tmpPatientCitySnapshot)
              val _tmpBlocksCollection: ArrayList<BlockStateWithItems>
              val _tmpKey_3: String
              _tmpKey_3 = _cursor.getString(_cursorIndexOfId)
              _tmpBlocksCollection = _collectionBlocks.getValue(_tmpKey_3)
              val _tmpPhotosCollection: ArrayList<PhotoEntity>
              val _tmpKey_4: String
              _tmpKey_4 = _cursor.getString(_cursorIndexOfId)
              _tmpPhotosCollection = _collectionPhotos.getValue(_tmpKey_4)
              val _tmpSignaturesCollection: ArrayList<SignatureEntity>
              val _tmpKey_5: String
              _tmpKey_5 = _cursor.getString(_cursorIndexOfId)
              _tmpSignaturesCollection = _collectionSignatures.getValue(_tmpKey_5)
              _result = DocumentationWithDetails(_tmpDocumentation,_tmpBlocksCollection,_tmpPhotosCollection,_tmpSignaturesCollection)
            } else {
              _result = null
            }
            // Reached only if every relation fetch and the entity mapping succeeded.
            __db.setTransactionSuccessful()
            return _result
          } finally {
            _cursor.close()
            _statement.release()
          }
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  /**
   * Returns how many documentations the patient has; an unknown patient gives 0.
   */
  public override suspend fun countForPatient(patientId: String): Int {
    // COUNT(*) always yields exactly one row, even when no documentation matches.
    val _sql: String = "SELECT COUNT(*) FROM documentations WHERE patientId = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, patientId)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    // A plain read, so it runs outside a transaction, like getById.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<Int> {
      public override fun call(): Int {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: Int
          // The else branch returns 0 only for an empty cursor, which COUNT(*) does not produce in
          // normal operation.
          if (_cursor.moveToFirst()) {
            val _tmp: Int
            // Column 0 is the only column of the COUNT result, so no name lookup is needed.
            _tmp = _cursor.getInt(0)
            _result = _tmp
          } else {
            _result = 0
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Takes a map from block state id to an empty list and appends every check item state whose
   * blockStateId is a key. Nothing is returned; the caller reads the filled lists.
   */
  private fun __fetchRelationshipcheckItemStatesAsdeValradexWunddokuDataEntityCheckItemStateEntity(_map: ArrayMap<String, ArrayList<CheckItemStateEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    // With no keys, no query is built at all, so an IN () clause never reaches SQLite.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Too many keys for one statement's bind arguments: fetch in chunks.
    if (_map.size > 999) {
      // Each chunk holds at most 999 keys and is passed back into this method. For example, 2500
      // keys are handled as chunks of 999, 999 and 502.
      recursiveFetchArrayMap(_map, true, fun(map: ArrayMap<String,
          ArrayList<CheckItemStateEntity>>) {
        __fetchRelationshipcheckItemStatesAsdeValradexWunddokuDataEntityCheckItemStateEntity(map)
      })
      return
    }
    val _stringBuilder: StringBuilder = newStringBuilder()
    // The explicit column list fixes each column's position, which is why the indices below are
    // constants instead of name lookups.
    _stringBuilder.append("SELECT `id`,`blockStateId`,`checkItemDefinitionId`,`labelSnapshot`,`itemOrder`,`checked`,`isFreeText`,`freeTextValue`,`isStaticHint`,`inputSpec` FROM `check_item_states` WHERE `blockStateId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // Appends one comma-separated placeholder per key; three keys give "?,?,?", so the clause
    // becomes IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    // The argument count equals the key count, so acquire reserves exactly as many slots as there
    // are placeholders.
    val _argCount: Int = 0 + _inputSize
    // This statement is never released in this method, unlike the statements of the public
    // queries.
    val _stmt: RoomSQLiteQuery = acquire(_sql, _argCount)
    var _argIndex: Int = 1
    // Keys are bound in the key set's iteration order; the order does not matter for IN, but every
    // placeholder must receive exactly one key.
    for (_item: String in __mapKeySet) {
      _stmt.bindString(_argIndex, _item)
      _argIndex++
    }
    // No cancellation signal here; this fetch runs inside the caller's call and its transaction.
    val _cursor: Cursor = query(__db, _stmt, false, null)
    try {
      // If the key column were absent, the method returns early and every list stays empty instead
      // of failing.
      val _itemKeyIndex: Int = getColumnIndex(_cursor, "blockStateId")
      if (_itemKeyIndex == -1) {
        return
      }
      // These constants mirror the SELECT list above; adding or reordering a column there means
      // renumbering them.
      val _cursorIndexOfId: Int = 0
      val _cursorIndexOfBlockStateId: Int = 1
      val _cursorIndexOfCheckItemDefinitionId: Int = 2
      val _cursorIndexOfLabelSnapshot: Int = 3
      val _cursorIndexOfItemOrder: Int = 4
      val _cursorIndexOfChecked: Int = 5
      val _cursorIndexOfIsFreeText: Int = 6
      val _cursorIndexOfFreeTextValue: Int = 7
      val _cursorIndexOfIsStaticHint: Int = 8
      val _cursorIndexOfInputSpec: Int = 9
      // The query has no ORDER BY, so each list follows the order SQLite returns. itemOrder is
      // carried in the entity but is not used for sorting here.
      while (_cursor.moveToNext()) {
        val _tmpKey: String
        _tmpKey = _cursor.getString(_itemKeyIndex)
        // A row whose blockStateId is not a key of this map is skipped; with valid IN results
        // every row finds its list.
        val _tmpRelation: ArrayList<CheckItemStateEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: CheckItemStateEntity
          val _tmpId: String
          _tmpId = _cursor.getString(_cursorIndexOfId)
          val _tmpBlockStateId: String
          _tmpBlockStateId = _cursor.getString(_cursorIndexOfBlockStateId)
          val _tmpCheckItemDefinitionId: String
          _tmpCheckItemDefinitionId = _cursor.getString(_cursorIndexOfCheckItemDefinitionId)
          val _tmpLabelSnapshot: String
          _tmpLabelSnapshot = _cursor.getString(_cursorIndexOfLabelSnapshot)
          val _tmpItemOrder: Int
          _tmpItemOrder = _cursor.getInt(_cursorIndexOfItemOrder)
          val _tmpChecked: Boolean
          val _tmp: Int
          _tmp = _cursor.getInt(_cursorIndexOfChecked)
          // SQLite stores booleans as integers, so any non-zero value reads as true; 1 gives true
          // and 0 gives false.
          _tmpChecked = _tmp != 0
          val _tmpIsFreeText: Boolean
          val _tmp_1: Int
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsFreeText)
          _tmpIsFreeText = _tmp_1 != 0
          val _tmpFreeTextValue: String
          _tmpFreeTextValue = _cursor.getString(_cursorIndexOfFreeTextValue)
          val _tmpIsStaticHint: Boolean
          val _tmp_2: Int
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsStaticHint)
          _tmpIsStaticHint = _tmp_2 != 0
          val _tmpInputSpec: String
          _tmpInputSpec = _cursor.getString(_cursorIndexOfInputSpec)
          // Arguments are positional and must follow CheckItemStateEntity's constructor order.
          _item_1 = CheckItemStateEntity(_tmpId,_tmpBlockStateId,_tmpCheckItemDefinitionId,_tmpLabelSnapshot,_tmpItemOrder,_tmpChecked,_tmpIsFreeText,_tmpFreeTextValue,_tmpIsStaticHint,_tmpInputSpec)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _cursor.close()
    }
  }

  /**
   * Takes a map from documentation id to an empty list and appends one BlockStateWithItems per
   * block state row. It first loads the check items of those block states through the method
   * above.
   */
  private fun __fetchRelationshipblockStatesAsdeValradexWunddokuDataEntityRelationsBlockStateWithItems(_map: ArrayMap<String, ArrayList<BlockStateWithItems>>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Too many keys for one statement's bind arguments: fetch in chunks.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true, fun(map: ArrayMap<String,
          ArrayList<BlockStateWithItems>>) {
        __fetchRelationshipblockStatesAsdeValradexWunddokuDataEntityRelationsBlockStateWithItems(map)
      })
      return
    }
    val _stringBuilder: StringBuilder = newStringBuilder()
    // Positions 0 to 5 in this column list match the constant indices below.
    _stringBuilder.append("SELECT `id`,`documentationId`,`blockDefinitionId`,`titleSnapshot`,`blockOrder`,`updatedAt` FROM `block_states` WHERE `documentationId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _stmt: RoomSQLiteQuery = acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindString(_argIndex, _item)
      _argIndex++
    }
    // The cursor is read twice, once for block ids and once to build entries, so it has to support
    // rewinding.
    val _cursor: Cursor = query(__db, _stmt, true, null)
    try {
      // documentationId links a block row to its parent list; the block's own id links it to its
      // check items.
      val _itemKeyIndex: Int = getColumnIndex(_cursor, "documentationId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _cursorIndexOfId: Int = 0
      val _cursorIndexOfDocumentationId: Int = 1
      val _cursorIndexOfBlockDefinitionId: Int = 2
      val _cursorIndexOfTitleSnapshot: Int = 3
      val _cursorIndexOfBlockOrder: Int = 4
      val _cursorIndexOfUpdatedAt: Int = 5
      // Keyed by block state id, not by documentation id; the check item fetch fills these lists.
      val _collectionCheckItems: ArrayMap<String, ArrayList<CheckItemStateEntity>> =
          ArrayMap<String, ArrayList<CheckItemStateEntity>>()
      // The first pass gives every block id an empty list, so blocks without check items still get
      // an empty collection later.
      while (_cursor.moveToNext()) {
        val _tmpKey: String
        _tmpKey = _cursor.getString(_cursorIndexOfId)
        if (!_collectionCheckItems.containsKey(_tmpKey)) {
          _collectionCheckItems.put(_tmpKey, ArrayList<CheckItemStateEntity>())
        }
      }
      // Without this rewind the second while loop would start at the end of the cursor and add no
      // block states at all.
      _cursor.moveToPosition(-1)
      // Check items must be loaded before the second pass, because that pass puts the filled lists
      // into each BlockStateWithItems.
      __fetchRelationshipcheckItemStatesAsdeValradexWunddokuDataEntityCheckItemStateEntity(_collectionCheckItems)
      // The second pass builds the entries; as with check items, there is no ORDER BY, so
      // blockOrder is not applied to the list order.
      while (_cursor.moveToNext()) {
        val _tmpKey_1: String
        // The parent key comes from documentationId, for example all blocks of documentation "d1"
        // go into the list stored under "d1".
        _tmpKey_1 = _cursor.getString(_itemKeyIndex)
        // Rows whose documentationId is not a key of this map are skipped.
        val _tmpRelation: ArrayList<BlockStateWithItems>? = _map.get(_tmpKey_1)
        if (_tmpRelation != null) {
          val _item_1: BlockStateWithItems
          val _tmpBlockState: BlockStateEntity
          val _tmpId: String
          _tmpId = _cursor.getString(_cursorIndexOfId)
          val _tmpDocumentationId: String
          _tmpDocumentationId = _cursor.getString(_cursorIndexOfDocumentationId)
          val _tmpBlockDefinitionId: String
          _tmpBlockDefinitionId = _cursor.getString(_cursorIndexOfBlockDefinitionId)
          val _tmpTitleSnapshot: String
          _tmpTitleSnapshot = _cursor.getString(_cursorIndexOfTitleSnapshot)
          val _tmpBlockOrder: Int
          _tmpBlockOrder = _cursor.getInt(_cursorIndexOfBlockOrder)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
          _tmpBlockState = BlockStateEntity(_tmpId,_tmpDocumentationId,_tmpBlockDefinitionId,_tmpTitleSnapshot,_tmpBlockOrder,_tmpUpdatedAt)
          val _tmpCheckItemsCollection: ArrayList<CheckItemStateEntity>
          val _tmpKey_2: String
          _tmpKey_2 = _cursor.getString(_cursorIndexOfId)
          // Cannot miss, because the first pass put every block id from this cursor into the map.
          _tmpCheckItemsCollection = _collectionCheckItems.getValue(_tmpKey_2)
          // The check item list is shared by reference with the map that was filled above.
          _item_1 = BlockStateWithItems(_tmpBlockState,_tmpCheckItemsCollection)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _cursor.close()
    }
  }

  /**
   * Appends each photo row to the list of its documentationId; keys with no photos keep their
   * empty list.
   */
  private fun __fetchRelationshipphotosAsdeValradexWunddokuDataEntityPhotoEntity(_map: ArrayMap<String, ArrayList<PhotoEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Too many keys for one statement's bind arguments: fetch in chunks.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true, fun(map: ArrayMap<String,
          ArrayList<PhotoEntity>>) {
        __fetchRelationshipphotosAsdeValradexWunddokuDataEntityPhotoEntity(map)
      })
      return
    }
    val _stringBuilder: StringBuilder = newStringBuilder()
    // The explicit columns make positions 0 to 4 fixed; the constants below depend on this order.
    _stringBuilder.append("SELECT `id`,`documentationId`,`fileName`,`orderIndex`,`createdAt` FROM `photos` WHERE `documentationId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _stmt: RoomSQLiteQuery = acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindString(_argIndex, _item)
      _argIndex++
    }
    val _cursor: Cursor = query(__db, _stmt, false, null)
    try {
      // A missing documentationId column makes the method return with every list left empty.
      val _itemKeyIndex: Int = getColumnIndex(_cursor, "documentationId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _cursorIndexOfId: Int = 0
      val _cursorIndexOfDocumentationId: Int = 1
      val _cursorIndexOfFileName: Int = 2
      val _cursorIndexOfOrderIndex: Int = 3
      val _cursorIndexOfCreatedAt: Int = 4
      // No ORDER BY, so photos arrive in SQLite's order; orderIndex is stored in each entity but
      // does not sort the list.
      while (_cursor.moveToNext()) {
        val _tmpKey: String
        _tmpKey = _cursor.getString(_itemKeyIndex)
        val _tmpRelation: ArrayList<PhotoEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: PhotoEntity
          val _tmpId: String
          _tmpId = _cursor.getString(_cursorIndexOfId)
          val _tmpDocumentationId: String
          _tmpDocumentationId = _cursor.getString(_cursorIndexOfDocumentationId)
          val _tmpFileName: String
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
          // Positional arguments must match PhotoEntity's constructor order.
          _item_1 = PhotoEntity(_tmpId,_tmpDocumentationId,_tmpFileName,_tmpOrderIndex,_tmpCreatedAt)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _cursor.close()
    }
  }

  /**
   * Appends each signature row to the list of its documentationId, with the same chunking,
   * placeholder and skip rules as the photo fetch.
   */
  private fun __fetchRelationshipsignaturesAsdeValradexWunddokuDataEntitySignatureEntity(_map: ArrayMap<String, ArrayList<SignatureEntity>>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Too many keys for one statement's bind arguments: fetch in chunks.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true, fun(map: ArrayMap<String,
          ArrayList<SignatureEntity>>) {
        __fetchRelationshipsignaturesAsdeValradexWunddokuDataEntitySignatureEntity(map)
      })
      return
    }
    val _stringBuilder: StringBuilder = newStringBuilder()
    // Positions 0 to 5 here match the constant indices below; signerName sits between
    // documentationId and fileName.
    _stringBuilder.append("SELECT `id`,`documentationId`,`signerName`,`fileName`,`orderIndex`,`createdAt` FROM `signatures` WHERE `documentationId` IN (")
    val _inputSize: Int = __mapKeySet.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _argCount: Int = 0 + _inputSize
    val _stmt: RoomSQLiteQuery = acquire(_sql, _argCount)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindString(_argIndex, _item)
      _argIndex++
    }
    val _cursor: Cursor = query(__db, _stmt, false, null)
    try {
      val _itemKeyIndex: Int = getColumnIndex(_cursor, "documentationId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _cursorIndexOfId: Int = 0
      val _cursorIndexOfDocumentationId: Int = 1
      val _cursorIndexOfSignerName: Int = 2
      val _cursorIndexOfFileName: Int = 3
      val _cursorIndexOfOrderIndex: Int = 4
      val _cursorIndexOfCreatedAt: Int = 5
      // List order is the cursor's order; orderIndex is not applied as a sort.
      while (_cursor.moveToNext()) {
        val _tmpKey: String
        _tmpKey = _cursor.getString(_itemKeyIndex)
        val _tmpRelation: ArrayList<SignatureEntity>? = _map.get(_tmpKey)
        if (_tmpRelation != null) {
          val _item_1: SignatureEntity
          val _tmpId: String
          _tmpId = _cursor.getString(_cursorIndexOfId)
          val _tmpDocumentationId: String
          _tmpDocumentationId = _cursor.getString(_cursorIndexOfDocumentationId)
          val _tmpSignerName: String
          _tmpSignerName = _cursor.getString(_cursorIndexOfSignerName)
          val _tmpFileName: String
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
          val _tmpOrderIndex: Int
          _tmpOrderIndex = _cursor.getInt(_cursorIndexOfOrderIndex)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt)
          // Positional arguments must follow SignatureEntity's constructor order.
          _item_1 = SignatureEntity(_tmpId,_tmpDocumentationId,_tmpSignerName,_tmpFileName,_tmpOrderIndex,_tmpCreatedAt)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _cursor.close()
    }
  }

  /**
   * The list is empty because this class creates its DocumentationStatusConverter itself instead
   * of getting one from the database.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}

/**
 * Insertion adapter of DocumentationDao_Impl. OR REPLACE follows DocumentationDao.insert: a row with
 * the same id is removed before the new one goes in.
 */
internal class DocumentationDao_Impl1(
  __db: RoomDatabase,
  private val __dao: DocumentationDao_Impl,
) : EntityInsertionAdapter<DocumentationEntity>(__db) {
  /**
   * Fourteen placeholders, one per listed column, in the same order as the bind positions below.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `documentations` (`id`,`patientId`,`status`,`createdAt`,`updatedAt`,`continuedFromDocumentationId`,`pdfLastGeneratedAt`,`catalogVersion`,`patientFirstNameSnapshot`,`patientLastNameSnapshot`,`patientBirthDateSnapshot`,`patientStreetSnapshot`,`patientPostalCodeSnapshot`,`patientCitySnapshot`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  // Positions follow the column list in createQuery; the status goes through the DAO's converter.
  protected override fun bind(statement: SupportSQLiteStatement, entity: DocumentationEntity) {
    statement.bindString(1, entity.id)
    statement.bindString(2, entity.patientId)
    statement.bindString(3, __dao.__documentationStatusConverter.fromStatus(entity.status))
    statement.bindLong(4, entity.createdAt)
    statement.bindLong(5, entity.updatedAt)
    // A null value needs bindNull; bindString and bindLong take non-null values.
    val _tmpContinuedFromDocumentationId: String? = entity.continuedFromDocumentationId
    if (_tmpContinuedFromDocumentationId == null) {
      statement.bindNull(6)
    } else {
      statement.bindString(6, _tmpContinuedFromDocumentationId)
    }
    val _tmpPdfLastGeneratedAt: Long? = entity.pdfLastGeneratedAt
    if (_tmpPdfLastGeneratedAt == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpPdfLastGeneratedAt)
    }
    // Cursor reads use getInt, so the widened Long holds a value that fits back into an Int.
    statement.bindLong(8, entity.catalogVersion.toLong())
    statement.bindString(9, entity.patientFirstNameSnapshot)
    statement.bindString(10, entity.patientLastNameSnapshot)
    statement.bindString(11, entity.patientBirthDateSnapshot)
    statement.bindString(12, entity.patientStreetSnapshot)
    statement.bindString(13, entity.patientPostalCodeSnapshot)
    statement.bindString(14, entity.patientCitySnapshot)
  }
}

/**
 * Deletion adapter of DocumentationDao_Impl. The row is matched on id alone.
 */
internal class DocumentationDao_Impl2(
  __db: RoomDatabase,
) : EntityDeletionOrUpdateAdapter<DocumentationEntity>(__db) {
  /**
   * One placeholder, for the id of the entity passed to handle.
   */
  protected override fun createQuery(): String = "DELETE FROM `documentations` WHERE `id` = ?"

  protected override fun bind(statement: SupportSQLiteStatement, entity: DocumentationEntity) {
    // Position 1 is the only placeholder, so only the id of the passed entity is bound.
    statement.bindString(1, entity.id)
  }
}

/**
 * Update adapter of DocumentationDao_Impl. The WHERE clause is keyed on the entity's own id.
 */
internal class DocumentationDao_Impl3(
  __db: RoomDatabase,
  private val __dao: DocumentationDao_Impl,
) : EntityDeletionOrUpdateAdapter<DocumentationEntity>(__db) {
  /**
   * The SET list writes id too; both the SET id and the WHERE id come from the same entity, so the
   * row keeps its id. OR ABORT makes a constraint violation throw.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `documentations` SET `id` = ?,`patientId` = ?,`status` = ?,`createdAt` = ?,`updatedAt` = ?,`continuedFromDocumentationId` = ?,`pdfLastGeneratedAt` = ?,`catalogVersion` = ?,`patientFirstNameSnapshot` = ?,`patientLastNameSnapshot` = ?,`patientBirthDateSnapshot` = ?,`patientStreetSnapshot` = ?,`patientPostalCodeSnapshot` = ?,`patientCitySnapshot` = ? WHERE `id` = ?"

  protected override fun bind(statement: SupportSQLiteStatement, entity: DocumentationEntity) {
    // Positions 1 to 14 follow the SET column order and match the insertion adapter's binding
    // exactly.
    statement.bindString(1, entity.id)
    statement.bindString(2, entity.patientId)
    statement.bindString(3, __dao.__documentationStatusConverter.fromStatus(entity.status))
    statement.bindLong(4, entity.createdAt)
    statement.bindLong(5, entity.updatedAt)
    // A null continuedFromDocumentationId is written as SQL NULL, which clears any earlier value
    // in that row.
    val _tmpContinuedFromDocumentationId: String? = entity.continuedFromDocumentationId
    if (_tmpContinuedFromDocumentationId == null) {
      statement.bindNull(6)
    } else {
      statement.bindString(6, _tmpContinuedFromDocumentationId)
    }
    val _tmpPdfLastGeneratedAt: Long? = entity.pdfLastGeneratedAt
    if (_tmpPdfLastGeneratedAt == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, _tmpPdfLastGeneratedAt)
    }
    // The Int value is widened to Long for binding, the same as in the insertion adapter.
    statement.bindLong(8, entity.catalogVersion.toLong())
    statement.bindString(9, entity.patientFirstNameSnapshot)
    statement.bindString(10, entity.patientLastNameSnapshot)
    statement.bindString(11, entity.patientBirthDateSnapshot)
    statement.bindString(12, entity.patientStreetSnapshot)
    statement.bindString(13, entity.patientPostalCodeSnapshot)
    statement.bindString(14, entity.patientCitySnapshot)
    // Position 15 is the WHERE id placeholder, bound after the fourteen SET values.
    statement.bindString(15, entity.id)
  }
}
