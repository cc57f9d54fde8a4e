/*
 * Implements BlockStateDao directly on Room's lower-level APIs. insertAll sends the whole list
 * through one reused insertion adapter inside a single transaction. Both reads bind their one
 * argument into a pooled statement and run on Room's coroutine executor. They map cursor columns
 * by name into BlockStateEntity objects, then release the cursor and the statement. They return
 * null or an empty list when nothing matches.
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
import de.valradex.wunddoku.data.entity.BlockStateEntity
import java.util.concurrent.Callable

@Suppress(
  "UNCHECKED_CAST",
  "DEPRECATION"
)
public class BlockStateDao_Impl(
  __db: RoomDatabase,
) : BlockStateDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertAll call.
   */
  private val __insertionAdapterOfBlockStateEntity: EntityInsertionAdapter<BlockStateEntity>
  init {
    this.__db = __db
    this.__insertionAdapterOfBlockStateEntity = object : EntityInsertionAdapter<BlockStateEntity>(__db) {
      // With OR ABORT, a row that violates a constraint, such as a repeated key, fails the
      // statement with an error instead of replacing or skipping the row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `block_states` (`id`,`documentationId`,`blockDefinitionId`,`titleSnapshot`,`blockOrder`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      // Placeholders are 1-based and follow the column list in createQuery, so id binds to 1 and
      // updatedAt to 6. Changing one side without the other stores values in the wrong columns.
      protected override fun bind(statement: SupportSQLiteStatement, entity: BlockStateEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.documentationId)
        statement.bindString(3, entity.blockDefinitionId)
        statement.bindString(4, entity.titleSnapshot)
        // blockOrder is an Int widened to Long because SQLite integer binding takes a long. The
        // reads narrow it back with getInt.
        statement.bindLong(5, entity.blockOrder.toLong())
        statement.bindLong(6, entity.updatedAt)
      }
    }
  }

  /**
   * With true, Room runs the callable in a transaction. The explicit transaction below makes the
   * list one unit, so if the third of three rows aborts, none of the rows are kept.
   */
  public override suspend fun insertAll(blockStates: List<BlockStateEntity>): Unit =
      CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      __db.beginTransaction()
      try {
        __insertionAdapterOfBlockStateEntity.insert(blockStates)
        // Reached only when every insert succeeded; without this call, endTransaction rolls the
        // batch back.
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  public override suspend fun getById(id: String): BlockStateEntity? {
    val _sql: String = "SELECT * FROM block_states WHERE id = ?"
    // acquire takes a statement with room for one argument from Room's shared pool. The finally
    // block releases it back.
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, id)
    // Ties the query to the calling coroutine, so cancelling the coroutine can cancel the work.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<BlockStateEntity?> {
      public override fun call(): BlockStateEntity? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Columns are resolved by name, so the order of columns in the table does not matter; a
          // missing column throws.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfDocumentationId: Int = getColumnIndexOrThrow(_cursor,
              "documentationId")
          val _cursorIndexOfBlockDefinitionId: Int = getColumnIndexOrThrow(_cursor,
              "blockDefinitionId")
          val _cursorIndexOfTitleSnapshot: Int = getColumnIndexOrThrow(_cursor, "titleSnapshot")
          val _cursorIndexOfBlockOrder: Int = getColumnIndexOrThrow(_cursor, "blockOrder")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          val _result: BlockStateEntity?
          if (_cursor.moveToFirst()) {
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
            _result = BlockStateEntity(_tmpId,_tmpDocumentationId,_tmpBlockDefinitionId,_tmpTitleSnapshot,_tmpBlockOrder,_tmpUpdatedAt)
          } else {
            _result = null
          }
          return _result
        } finally {
          // Runs on both the return path and the exception path, so the cursor closes and the
          // pooled statement is released even when mapping throws.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public override suspend fun getForDocumentation(documentationId: String): List<BlockStateEntity> {
    val _sql: String = "SELECT * FROM block_states WHERE documentationId = ? ORDER BY blockOrder"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, documentationId)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<BlockStateEntity>> {
      public override fun call(): List<BlockStateEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfDocumentationId: Int = getColumnIndexOrThrow(_cursor,
              "documentationId")
          val _cursorIndexOfBlockDefinitionId: Int = getColumnIndexOrThrow(_cursor,
              "blockDefinitionId")
          val _cursorIndexOfTitleSnapshot: Int = getColumnIndexOrThrow(_cursor, "titleSnapshot")
          val _cursorIndexOfBlockOrder: Int = getColumnIndexOrThrow(_cursor, "blockOrder")
          val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
          // Capacity is set to the row count so the list never grows while filling. With no
          // matching rows the loop never runs and an empty list is returned.
          val _result: MutableList<BlockStateEntity> = ArrayList<BlockStateEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: BlockStateEntity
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
            _item = BlockStateEntity(_tmpId,_tmpDocumentationId,_tmpBlockDefinitionId,_tmpTitleSnapshot,_tmpBlockOrder,_tmpUpdatedAt)
            _result.add(_item)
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
     * Empty because every column is a String, Int or Long that binds directly, so no type
     * converters are needed.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
