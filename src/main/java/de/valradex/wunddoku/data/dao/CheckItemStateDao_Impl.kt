/*
 * Implements CheckItemStateDao on a RoomDatabase: an insertion adapter writes whole rows, two
 * shared UPDATE statements change one row's checked flag or free-text value by id, and a query
 * reads all rows of one block state sorted by itemOrder. Every write goes through
 * CoroutinesRoom.execute with the in-transaction flag set, and wraps its work in begin,
 * setTransactionSuccessful and end, so an exception rolls it back. Booleans are stored as 1 or 0
 * and read back with != 0. Each shared statement is acquired per call and released in a finally
 * block so the next caller can reuse it.
 */
package de.valradex.wunddoku.data.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import de.valradex.wunddoku.data.entity.CheckItemStateEntity
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST")
public class CheckItemStateDao_Impl(
  __db: RoomDatabase,
) : CheckItemStateDao {
  private val __db: RoomDatabase

  /**
   * Reusable insert statement. OR ABORT makes a duplicate primary key id throw instead of
   * overwriting, which differs from the REPLACE inserts of the other DAOs.
   */
  private val __insertionAdapterOfCheckItemStateEntity: EntityInsertionAdapter<CheckItemStateEntity>

  /**
   * Compiled once and shared. setChecked must release what it acquires, or the statement cannot be
   * handed out again.
   */
  private val __preparedStmtOfSetChecked: SharedSQLiteStatement

  private val __preparedStmtOfUpdateFreeTextValue: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__insertionAdapterOfCheckItemStateEntity = object :
        EntityInsertionAdapter<CheckItemStateEntity>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `check_item_states` (`id`,`blockStateId`,`checkItemDefinitionId`,`labelSnapshot`,`itemOrder`,`checked`,`isFreeText`,`freeTextValue`,`isStaticHint`,`inputSpec`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Binds the ten values in the order of the INSERT column list, starting at index 1. Booleans
      // become integers, so checked = true binds 1 at index 6 and isFreeText = false binds 0 at
      // index 7.
      protected override fun bind(statement: SupportSQLiteStatement,
          entity: CheckItemStateEntity) {
        statement.bindString(1, entity.id)
        statement.bindString(2, entity.blockStateId)
        statement.bindString(3, entity.checkItemDefinitionId)
        statement.bindString(4, entity.labelSnapshot)
        statement.bindLong(5, entity.itemOrder.toLong())
        val _tmp: Int = if (entity.checked) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.isFreeText) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        statement.bindString(8, entity.freeTextValue)
        val _tmp_2: Int = if (entity.isStaticHint) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        statement.bindString(10, entity.inputSpec)
      }
    }
    this.__preparedStmtOfSetChecked = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE check_item_states SET checked = ? WHERE id = ?"
    }
    this.__preparedStmtOfUpdateFreeTextValue = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "UPDATE check_item_states SET freeTextValue = ? WHERE id = ?"
    }
  }

  /**
   * Inserts the whole list in one transaction. If any row throws, for example on a duplicate id,
   * setTransactionSuccessful is skipped and endTransaction rolls back the rows already written in
   * this call. An empty list writes nothing.
   */
  public override suspend fun insertAll(checkItemStates: List<CheckItemStateEntity>) {
    return CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        __db.beginTransaction()
        try {
          __insertionAdapterOfCheckItemStateEntity.insert(checkItemStates)
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      }
    })
  }

  /**
   * Writes 1 or 0 into checked for the row with this id. An unknown id updates zero rows and
   * raises no error. The values are bound before the transaction opens, and the outer finally
   * releases the statement even if the update throws.
   */
  public override suspend fun setChecked(id: String, checked: Boolean) {
    return CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfSetChecked.acquire()
        var _argIndex: Int = 1
        val _tmp: Int = if (checked) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindString(_argIndex, id)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfSetChecked.release(_stmt)
        }
      }
    })
  }

  /**
   * Replaces freeTextValue on the row with this id. value goes to index 1 and id to index 2,
   * matching the order of SET and then WHERE in the SQL. An unknown id changes nothing.
   */
  public override suspend fun updateFreeTextValue(id: String, value: String) {
    return CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateFreeTextValue.acquire()
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, value)
        _argIndex = 2
        _stmt.bindString(_argIndex, id)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfUpdateFreeTextValue.release(_stmt)
        }
      }
    })
  }

  /**
   * Binds the query outside the callable, then runs it as a read (the false flag) with a
   * cancellation signal, so cancelling the coroutine can stop it. An id with no rows yields an
   * empty list.
   */
  public override suspend fun getForBlockState(blockStateId: String): List<CheckItemStateEntity> {
    val _sql: String = "SELECT * FROM check_item_states WHERE blockStateId = ? ORDER BY itemOrder"
    val _statement: RoomSQLiteQuery = acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindString(_argIndex, blockStateId)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object :
        Callable<List<CheckItemStateEntity>> {
      public override fun call(): List<CheckItemStateEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Looks up each column index by name once per query instead of relying on the column
          // order of SELECT *. A missing column throws before any row is read.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfBlockStateId: Int = getColumnIndexOrThrow(_cursor, "blockStateId")
          val _cursorIndexOfCheckItemDefinitionId: Int = getColumnIndexOrThrow(_cursor,
              "checkItemDefinitionId")
          val _cursorIndexOfLabelSnapshot: Int = getColumnIndexOrThrow(_cursor, "labelSnapshot")
          val _cursorIndexOfItemOrder: Int = getColumnIndexOrThrow(_cursor, "itemOrder")
          val _cursorIndexOfChecked: Int = getColumnIndexOrThrow(_cursor, "checked")
          val _cursorIndexOfIsFreeText: Int = getColumnIndexOrThrow(_cursor, "isFreeText")
          val _cursorIndexOfFreeTextValue: Int = getColumnIndexOrThrow(_cursor, "freeTextValue")
          val _cursorIndexOfIsStaticHint: Int = getColumnIndexOrThrow(_cursor, "isStaticHint")
          val _cursorIndexOfInputSpec: Int = getColumnIndexOrThrow(_cursor, "inputSpec")
          // Sized to the cursor's row count, so the list does not grow while it is filled.
          val _result: MutableList<CheckItemStateEntity> = ArrayList<CheckItemStateEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: CheckItemStateEntity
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
            // Any non-zero value reads as true, so the 1 written by bind maps back to true.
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
            // Arguments follow the same order as the INSERT column list.
            _item = CheckItemStateEntity(_tmpId,_tmpBlockStateId,_tmpCheckItemDefinitionId,_tmpLabelSnapshot,_tmpItemOrder,_tmpChecked,_tmpIsFreeText,_tmpFreeTextValue,_tmpIsStaticHint,_tmpInputSpec)
            _result.add(_item)
          }
          return _result
        } finally {
          // Closing the cursor and releasing the query in finally frees both, even when reading a
          // row throws.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Returns an empty list because every column maps directly to String, Int, or Boolean stored as
   * an integer, so no type converters are needed.
   */
  public companion object {
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
