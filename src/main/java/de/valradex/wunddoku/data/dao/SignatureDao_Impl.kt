/*
 * Persists signature rows of the `signatures` table and reads them back as SignatureEntity, per
 * documentation or by id. Each write runs one prepared adapter inside its own transaction; nothing
 * is committed unless the adapter call returns. Each read binds its argument into a statement
 * taken from Room's pool, queries through CoroutinesRoom.execute with a cancellation signal, and
 * builds entities from columns found by name. The cursor is closed and the statement released in
 * finally. The listing is sorted by orderIndex and getMaxOrderIndex reports -1 for a documentation
 * without signatures, so max + 1 numbers the first signature 0 and each later one one higher.
 */
package de.valradex.wunddoku.data.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import de.valradex.wunddoku.data.entity.SignatureEntity
import java.util.concurrent.Callable

/**
 * Room implementation of SignatureDao, mapping signatures rows to SignatureEntity and back.
 */
@Suppress("UNCHECKED_CAST")
public class SignatureDao_Impl(
  __db: RoomDatabase,
) : SignatureDao {
  /**
   * Every adapter and query runs against this database. The suspend methods pass it to
   * CoroutinesRoom.execute, which moves the work onto Room's executors.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init; each insert only rebinds the six values onto the compiled statement.
   */
  private val __insertionAdapterOfSignatureEntity: EntityInsertionAdapter<SignatureEntity>

  /**
   * Only delete uses this. handle binds the entity's id and runs the DELETE.
   */
  private val __deletionAdapterOfSignatureEntity: EntityDeletionOrUpdateAdapter<SignatureEntity>

  init {
    // The adapters receive the constructor parameter directly, which is the same database stored
    // here.
    this.__db = __db
    this.__insertionAdapterOfSignatureEntity = object : EntityInsertionAdapter<SignatureEntity>(__db) {
      // OR REPLACE follows the DAO's @Insert(onConflict = REPLACE): a row with the same id is
      // removed before the new one goes in.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `signatures` (`id`,`documentationId`,`signerName`,`fileName`,`orderIndex`,`createdAt`) VALUES (?,?,?,?,?,?)"

      // Positions are 1-based and follow the column list in createQuery.
      protected override fun bind(statement: SupportSQLiteStatement, entity: SignatureEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.documentationId)
        // The signer's name sits at position 3 and the file name at 4, matching the column list
        // above.
        statement.bindString(3, entity.signerName)
        statement.bindString(4, entity.fileName)
        // Widened because SQLite binds integers as 64-bit; reads narrow it back with getInt.
        statement.bindLong(5, entity.orderIndex.toLong())
        statement.bindLong(6, entity.createdAt)
      }
    }
    this.__deletionAdapterOfSignatureEntity = object : EntityDeletionOrUpdateAdapter<SignatureEntity>(__db) {
      // Matched on id alone; an unknown id deletes nothing and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `signatures` WHERE `id` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, entity: SignatureEntity) {
        // Only the id reaches the statement, so any entity with a matching id deletes the row,
        // whatever its name or file name is.
        statement.bindString(1, entity.id)
      }
    }
  }

  /**
   * Runs as a write (flag true). Begin, success mark and end around the insert make it commit
   * completely or not at all.
   */
  public override suspend fun insert(signature: SignatureEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfSignatureEntity.insert(signature)
        // Only reached when the insert returned. If it threw, the missing mark makes
        // endTransaction roll back.
        __db.setTransactionSuccessful()
      } finally {
        // In finally, so the transaction is always closed. Any exception from the adapter still
        // reaches the caller afterwards.
        __db.endTransaction()
      }
    }
  })

  public override suspend fun delete(signature: SignatureEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        // handle returns how many rows went away; that count is ignored, so a signature that no
        // longer exists is deleted without error.
        __deletionAdapterOfSignatureEntity.handle(signature)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  public override suspend fun getForDocumentation(documentationId: String): List<SignatureEntity> {
    // Example: signatures stored with orderIndex 1, 0 are returned as 0, 1. Rows of other
    // documentations are filtered out.
    val _sql: String = "SELECT * FROM signatures WHERE documentationId = ? ORDER BY orderIndex"
    // A pooled statement with one argument slot. Releasing it in finally returns it to the pool
    // once the rows are read.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, documentationId)
    // Allows the query to be aborted if the coroutine that called is cancelled.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    // false: the read runs outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<SignatureEntity>> {
      public override fun call(): List<SignatureEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Column positions are looked up by name once, before the loop. An absent column throws
          // instead of reading the wrong value.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfDocumentationId: Int = getColumnIndexOrThrow(_cursor, "documentationId")
          val _cursorIndexOfSignerName: Int = getColumnIndexOrThrow(_cursor, "signerName")
          val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "fileName")
          val _cursorIndexOfOrderIndex: Int = getColumnIndexOrThrow(_cursor, "orderIndex")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          // Presized to the row count. With no matching signatures, the result is an empty list
          // rather than null.
          val _result: MutableList<SignatureEntity> = ArrayList<SignatureEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: SignatureEntity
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
            // Values are passed in the same column order as the insert adapter binds them.
            _item = SignatureEntity(_tmpId,_tmpDocumentationId,_tmpSignerName,_tmpFileName,_tmpOrderIndex,_tmpCreatedAt)
            _result.add(_item)
          }
          return _result
        } finally {
          // Both steps run whether the mapping succeeds or throws. A released statement goes back
          // to the pool, so every call acquires its own.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public override suspend fun getById(id: String): SignatureEntity? {
    // Reads at most the first row, giving the signature with that id or null.
    val _sql: String = "SELECT * FROM signatures WHERE id = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, id)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<SignatureEntity?> {
      public override fun call(): SignatureEntity? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfDocumentationId: Int = getColumnIndexOrThrow(_cursor, "documentationId")
          val _cursorIndexOfSignerName: Int = getColumnIndexOrThrow(_cursor, "signerName")
          val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "fileName")
          val _cursorIndexOfOrderIndex: Int = getColumnIndexOrThrow(_cursor, "orderIndex")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _result: SignatureEntity?
          if (_cursor.moveToFirst()) {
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
            _result = SignatureEntity(_tmpId,_tmpDocumentationId,_tmpSignerName,_tmpFileName,_tmpOrderIndex,_tmpCreatedAt)
          } else {
            // No signature has this id.
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public override suspend fun getMaxOrderIndex(documentationId: String): Int {
    // Example: orderIndex values 0, 2 and 3 give 3; with no signatures for the documentation the
    // result is -1.
    val _sql: String = "SELECT COALESCE(MAX(orderIndex), -1) FROM signatures WHERE documentationId = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, documentationId)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<Int> {
      public override fun call(): Int {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: Int
          // COALESCE makes the single aggregate row hold -1 when there are no rows, never NULL.
          if (_cursor.moveToFirst()) {
            // The single result column is read by position 0.
            _result = _cursor.getInt(0)
          } else {
            // Uses the same -1 as the COALESCE default, so an empty cursor and an empty table give
            // the same answer.
            _result = -1
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public companion object {
    /**
     * Returns nothing because each column is a String, Int or Long that maps without a type
     * converter.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
