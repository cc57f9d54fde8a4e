/*
 * Reads and writes rows of the `photos` table for a documentation, converting between columns and
 * PhotoEntity. Writes use two statement adapters built once in init. Insert and delete each open
 * their own transaction and commit only if the adapter call returns. Reads bind an id into a
 * pooled RoomSQLiteQuery and run it through CoroutinesRoom.execute with a cancellation signal.
 * They map columns found by name, then close the cursor and release the statement in finally.
 * Because getForDocumentation sorts by orderIndex and getMaxOrderIndex yields -1 when there are no
 * photos, max + 1 gives 0 for a documentation's first photo.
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
import de.valradex.wunddoku.data.entity.PhotoEntity
import java.util.concurrent.Callable

/**
 * Room implementation of PhotoDao, mapping photos rows to PhotoEntity and back.
 */
@Suppress("UNCHECKED_CAST")
public class PhotoDao_Impl(
  __db: RoomDatabase,
) : PhotoDao {
  /**
   * Shared by both adapters and every query. Each suspend method hands it to
   * CoroutinesRoom.execute, which runs the block on Room's executors instead of the calling
   * thread.
   */
  private val __db: RoomDatabase

  /**
   * Compiled once and reused, so each insert only rebinds the five values.
   */
  private val __insertionAdapterOfPhotoEntity: EntityInsertionAdapter<PhotoEntity>

  /**
   * Used only by delete. Its handle call runs the DELETE with the entity's id bound.
   */
  private val __deletionAdapterOfPhotoEntity: EntityDeletionOrUpdateAdapter<PhotoEntity>

  init {
    this.__db = __db
    // Both adapters are built from the constructor parameter, so they point at the same database
    // as __db.
    this.__insertionAdapterOfPhotoEntity = object : EntityInsertionAdapter<PhotoEntity>(__db) {
      // OR REPLACE follows the DAO's @Insert(onConflict = REPLACE): a row with the same id is
      // removed before the new one goes in.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `photos` (`id`,`documentationId`,`fileName`,`orderIndex`,`createdAt`) VALUES (?,?,?,?,?)"

      // Positions are 1-based and follow the column list in createQuery.
      protected override fun bind(statement: SupportSQLiteStatement, entity: PhotoEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.documentationId)
        statement.bindString(3, entity.fileName)
        // SQLite binds integers as 64-bit, so the Int orderIndex is widened here; getInt narrows
        // it again when rows are read back.
        statement.bindLong(4, entity.orderIndex.toLong())
        statement.bindLong(5, entity.createdAt)
      }
    }
    this.__deletionAdapterOfPhotoEntity = object : EntityDeletionOrUpdateAdapter<PhotoEntity>(__db) {
      // Matched on id alone; an unknown id deletes nothing and raises no error.
      protected override fun createQuery(): String = "DELETE FROM `photos` WHERE `id` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, entity: PhotoEntity) {
        // Only the id is bound, so any entity carrying that id removes the row, whatever its other
        // fields hold.
        statement.bindString(1, entity.id)
      }
    }
  }

  /**
   * The true flag marks the block as a write. The explicit begin, success mark and end around the
   * adapter call make the insert all-or-nothing.
   */
  public override suspend fun insert(photo: PhotoEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfPhotoEntity.insert(photo)
        // Reached only when insert did not throw; without this mark, endTransaction rolls the
        // insert back.
        __db.setTransactionSuccessful()
      } finally {
        // Sits in finally so the transaction is closed on both paths. An exception from insert
        // propagates to the caller after the rollback.
        __db.endTransaction()
      }
    }
  })

  public override suspend fun delete(photo: PhotoEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        // The affected-row count returned by handle is dropped, so deleting a photo that is
        // already gone returns normally.
        __deletionAdapterOfPhotoEntity.handle(photo)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  public override suspend fun getForDocumentation(documentationId: String): List<PhotoEntity> {
    // Example: stored orderIndex values 2, 0, 1 come back in the order 0, 1, 2; photos of other
    // documentations are not included.
    val _sql: String = "SELECT * FROM photos WHERE documentationId = ? ORDER BY orderIndex"
    // Taken from Room's statement pool with one bind slot. It must be released again, which the
    // finally block does after the cursor has been read.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, documentationId)
    // Lets the running query be aborted when the calling coroutine is cancelled.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    // false: a plain read, not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<PhotoEntity>> {
      public override fun call(): List<PhotoEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Indexes are resolved by name once, before the loop. A missing column throws instead of
          // silently reading a different one.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfDocumentationId: Int = getColumnIndexOrThrow(_cursor, "documentationId")
          val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "fileName")
          val _cursorIndexOfOrderIndex: Int = getColumnIndexOrThrow(_cursor, "orderIndex")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          // Sized by the row count. When no rows match, the result is an empty list, never null.
          val _result: MutableList<PhotoEntity> = ArrayList<PhotoEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: PhotoEntity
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
            // Arguments follow the same column order that the insert adapter binds.
            _item = PhotoEntity(_tmpId,_tmpDocumentationId,_tmpFileName,_tmpOrderIndex,_tmpCreatedAt)
            _result.add(_item)
          }
          return _result
        } finally {
          // Both steps run on success and on exception. The statement goes back to the pool, which
          // is why each call acquires a fresh one.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public override suspend fun getById(id: String): PhotoEntity? {
    // Only the first row is read, so the result is the row with that id or null.
    val _sql: String = "SELECT * FROM photos WHERE id = ?"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, id)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<PhotoEntity?> {
      public override fun call(): PhotoEntity? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfDocumentationId: Int = getColumnIndexOrThrow(_cursor, "documentationId")
          val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "fileName")
          val _cursorIndexOfOrderIndex: Int = getColumnIndexOrThrow(_cursor, "orderIndex")
          val _cursorIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
          val _result: PhotoEntity?
          if (_cursor.moveToFirst()) {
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
            _result = PhotoEntity(_tmpId,_tmpDocumentationId,_tmpFileName,_tmpOrderIndex,_tmpCreatedAt)
          } else {
            // No row has this id.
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
    // Example: orderIndex values 0, 1 and 4 give 4, and a documentation without photos gives -1.
    val _sql: String = "SELECT COALESCE(MAX(orderIndex), -1) FROM photos WHERE documentationId = ?"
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
            // The query returns a single column, so it is read by position 0.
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
     * The list is empty because every column maps directly to String, Int or Long and needs no
     * type converter.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
