/*
 * Keeps wound carers in the `wound_carers` table, one row per id, with a name, a signature file
 * name and an updatedAt value. There is one write path: insertOrUpdate, which replaces the whole
 * row when the id already exists. Three reads build WoundCarerEntity values from columns found by
 * name: an exact name lookup, a sorted and limited prefix search, and the row with the largest
 * updatedAt. Every read binds its arguments into a pooled statement, runs through
 * CoroutinesRoom.execute with a cancellation signal, and closes the cursor and releases the
 * statement in finally. Whichever write carries the largest updatedAt decides what
 * getMostRecentlyUsed returns.
 */
package de.valradex.wunddoku.data.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import de.valradex.wunddoku.data.entity.WoundCarerEntity
import java.util.concurrent.Callable

/**
 * Room implementation of WoundCarerDao against the wound_carers table (columns name and updatedAt).
 */
@Suppress("UNCHECKED_CAST")
public class WoundCarerDao_Impl(
  __db: RoomDatabase,
) : WoundCarerDao {
  /**
   * Every statement and transaction runs against this database, handed to CoroutinesRoom.execute
   * by each suspend method.
   */
  private val __db: RoomDatabase

  /**
   * Compiled once and reused for each insertOrUpdate; no delete or update adapter exists here.
   */
  private val __insertionAdapterOfWoundCarerEntity: EntityInsertionAdapter<WoundCarerEntity>

  init {
    this.__db = __db
    // Built from the constructor parameter, so it writes to the same database as __db.
    this.__insertionAdapterOfWoundCarerEntity = object : EntityInsertionAdapter<WoundCarerEntity>(__db) {
      // OR REPLACE follows the DAO's @Insert(onConflict = REPLACE): a row with the same id is
      // removed before the new one goes in.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `wound_carers` (`id`,`name`,`signatureFileName`,`updatedAt`) VALUES (?,?,?,?)"

      // Positions are 1-based and follow the column list in createQuery.
      protected override fun bind(statement: SupportSQLiteStatement, entity: WoundCarerEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.name)
        // The signature file name is a non-null String here, so every stored carer has one bound.
        statement.bindString(3, entity.signatureFileName)
        // updatedAt is bound as a plain integer. getMostRecentlyUsed sorts on this value, so
        // larger numbers count as newer.
        statement.bindLong(4, entity.updatedAt)
      }
    }
  }

  /**
   * Runs as a write (flag true) inside an explicit transaction, committed only if the insert
   * returns.
   */
  public override suspend fun insertOrUpdate(entity: WoundCarerEntity): Unit = CoroutinesRoom.execute(__db, true,
      object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        // With REPLACE, an existing id has all four columns overwritten at once, including its
        // signature file name and updatedAt.
        __insertionAdapterOfWoundCarerEntity.insert(entity)
        // Skipped when insert throws, so endTransaction rolls the write back.
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Exact, case-sensitive match on name.
   */
  public override suspend fun findByName(name: String): WoundCarerEntity? {
    // LIMIT 1 keeps only one row. If several carers share the name, which of them comes back is
    // not fixed by the query.
    val _sql: String = "SELECT * FROM wound_carers WHERE name = ? LIMIT 1"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    // Bound exactly as given, without trimming, so "Anna " does not find "Anna".
    _statement.bindString(_argIndex, name)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<WoundCarerEntity?> {
      public override fun call(): WoundCarerEntity? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
          val _cursorIndexOfSignatureFileName: Int = getColumnIndexOrThrow(_cursor, "signatureFileName")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _result: WoundCarerEntity?
          if (_cursor.moveToFirst()) {
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpName: String
            _tmpName = _cursor.getString(_cursorIndexOfName)
            val _tmpSignatureFileName: String
            _tmpSignatureFileName = _cursor.getString(_cursorIndexOfSignatureFileName)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            _result = WoundCarerEntity(_tmpId,_tmpName,_tmpSignatureFileName,_tmpUpdatedAt)
          } else {
            // No carer has this name.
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

  /**
   * Names beginning with the prefix, by name. LIKE ignores ASCII case, and % or _ in the prefix
   * act as wildcards.
   */
  public override suspend fun searchByNamePrefix(prefix: String, limit: Int): List<WoundCarerEntity> {
    // The argument is concatenated with '%'. Example: prefix "Ma" becomes the pattern "Ma%",
    // matching "Maria" and "mark" but not "Emma".
    val _sql: String = "SELECT * FROM wound_carers WHERE name LIKE ? || '%' ORDER BY name LIMIT ?"
    // Two slots: the prefix first, then the limit.
    val _statement: RoomSQLiteQuery = acquire(_sql, 2)
    var _argIndex: Int = 1
    // An empty prefix becomes the pattern "%", which matches every name, so the first limit rows
    // by name are returned.
    _statement.bindString(_argIndex, prefix)
    _argIndex = 2
    // Example: twelve matching names with limit 5 return the first five by name; limit 0 returns
    // an empty list.
    _statement.bindLong(_argIndex, limit.toLong())
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<WoundCarerEntity>> {
      public override fun call(): List<WoundCarerEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
          val _cursorIndexOfSignatureFileName: Int = getColumnIndexOrThrow(_cursor, "signatureFileName")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          // Presized to the row count; no matches give an empty list.
          val _result: MutableList<WoundCarerEntity> = ArrayList<WoundCarerEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: WoundCarerEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpName: String
            _tmpName = _cursor.getString(_cursorIndexOfName)
            val _tmpSignatureFileName: String
            _tmpSignatureFileName = _cursor.getString(_cursorIndexOfSignatureFileName)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            _item = WoundCarerEntity(_tmpId,_tmpName,_tmpSignatureFileName,_tmpUpdatedAt)
            _result.add(_item)
          }
          return _result
        } finally {
          // Runs on success and on exception; the released statement returns to the pool.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * The row with the newest updatedAt; null when the table is empty.
   */
  public override suspend fun getMostRecentlyUsed(): WoundCarerEntity? {
    // DESC with LIMIT 1 picks the largest updatedAt. On a tie, which row is chosen is not fixed by
    // the query.
    val _sql: String = "SELECT * FROM wound_carers ORDER BY updatedAt DESC LIMIT 1"
    // No arguments, so the statement is acquired with zero bind slots.
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<WoundCarerEntity?> {
      public override fun call(): WoundCarerEntity? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
          val _cursorIndexOfSignatureFileName: Int = getColumnIndexOrThrow(_cursor, "signatureFileName")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _result: WoundCarerEntity?
          if (_cursor.moveToFirst()) {
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpName: String
            _tmpName = _cursor.getString(_cursorIndexOfName)
            val _tmpSignatureFileName: String
            _tmpSignatureFileName = _cursor.getString(_cursorIndexOfSignatureFileName)
            val _tmpUpdatedAt: Long
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
            _result = WoundCarerEntity(_tmpId,_tmpName,_tmpSignatureFileName,_tmpUpdatedAt)
          } else {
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

  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
