/*
 * Builds and manages the app's SQLite database through Room: it creates seven tables for patients,
 * their documentations, the documentations' block and check-item states, photos, signatures and
 * wound carers, and checks that an existing database matches that layout exactly. createOpenHelper
 * wires a RoomOpenHelper delegate into the platform open helper, so table creation, destructive
 * drops, schema validation and per-connection setup all run through the delegate's callbacks.
 * Foreign keys tie the tables into one tree under patients, and clearAllTables empties them in one
 * transaction whose delete order respects those keys. The DAO accessors hand out one lazily built
 * instance each, all sharing this database object.
 */
package de.valradex.wunddoku.data.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import de.valradex.wunddoku.data.dao.BlockStateDao
import de.valradex.wunddoku.data.dao.BlockStateDao_Impl
import de.valradex.wunddoku.data.dao.CheckItemStateDao
import de.valradex.wunddoku.data.dao.CheckItemStateDao_Impl
import de.valradex.wunddoku.data.dao.DocumentationDao
import de.valradex.wunddoku.data.dao.DocumentationDao_Impl
import de.valradex.wunddoku.data.dao.PatientDao
import de.valradex.wunddoku.data.dao.PatientDao_Impl
import de.valradex.wunddoku.data.dao.PhotoDao
import de.valradex.wunddoku.data.dao.PhotoDao_Impl
import de.valradex.wunddoku.data.dao.SignatureDao
import de.valradex.wunddoku.data.dao.SignatureDao_Impl
import de.valradex.wunddoku.data.dao.WoundCarerDao
import de.valradex.wunddoku.data.dao.WoundCarerDao_Impl

/**
 * Implements AppDatabase by supplying the open helper, the invalidation tracker, converter and
 * migration metadata, and the seven DAO instances that read and write through this object.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field uses Kotlin's default synchronized lazy, so the implementation is built on the
   * first accessor call and every later call, from any thread, gets that same instance bound to
   * this database.
   */
  private val _patientDao: Lazy<PatientDao> = lazy {
    PatientDao_Impl(this)
  }

  private val _documentationDao: Lazy<DocumentationDao> = lazy {
    DocumentationDao_Impl(this)
  }

  private val _blockStateDao: Lazy<BlockStateDao> = lazy {
    BlockStateDao_Impl(this)
  }

  private val _checkItemStateDao: Lazy<CheckItemStateDao> = lazy {
    CheckItemStateDao_Impl(this)
  }

  private val _photoDao: Lazy<PhotoDao> = lazy {
    PhotoDao_Impl(this)
  }

  private val _signatureDao: Lazy<SignatureDao> = lazy {
    SignatureDao_Impl(this)
  }

  private val _woundCarerDao: Lazy<WoundCarerDao> = lazy {
    WoundCarerDao_Impl(this)
  }

  /**
   * Room calls this once while the database is being built; the returned helper opens the file
   * named in config, and every open, create and upgrade goes through the callback assembled here.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The delegate is constructed with schema version 6, which RoomOpenHelper compares with the
    // version stored in the file to decide between creating, upgrading or simply opening.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(6) {
      // Runs only for a brand-new file, inside the helper's create step, so IF NOT EXISTS just
      // guards against tables already present; parents come before children so each REFERENCES
      // clause names a table that already exists.
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // Patient ids are TEXT primary keys, so callers supply the key themselves; only phone2 and
        // phone3 may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `patients` (`id` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `birthDate` TEXT NOT NULL, `street` TEXT NOT NULL, `postalCode` TEXT NOT NULL, `city` TEXT NOT NULL, `phone1` TEXT NOT NULL, `phone2` TEXT, `phone3` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_patients_lastName_firstName` ON `patients` (`lastName`, `firstName`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_patients_birthDate` ON `patients` (`birthDate`)")
        // Two foreign keys: patientId uses ON DELETE RESTRICT, so deleting a patient who still has
        // a documentation fails, while continuedFromDocumentationId points back into the same
        // table with SET NULL, so deleting documentation A turns a later documentation B that
        // continued from A into one with a null link instead of deleting B.
        db.execSQL("CREATE TABLE IF NOT EXISTS `documentations` (`id` TEXT NOT NULL, `patientId` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `continuedFromDocumentationId` TEXT, `pdfLastGeneratedAt` INTEGER, `catalogVersion` INTEGER NOT NULL, `patientFirstNameSnapshot` TEXT NOT NULL, `patientLastNameSnapshot` TEXT NOT NULL, `patientBirthDateSnapshot` TEXT NOT NULL, `patientStreetSnapshot` TEXT NOT NULL, `patientPostalCodeSnapshot` TEXT NOT NULL, `patientCitySnapshot` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`patientId`) REFERENCES `patients`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`continuedFromDocumentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_documentations_patientId_createdAt` ON `documentations` (`patientId`, `createdAt`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_documentations_status` ON `documentations` (`status`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_documentations_continuedFromDocumentationId` ON `documentations` (`continuedFromDocumentationId`)")
        // Deleting a documentation cascades here, and from block_states on to check_item_states,
        // so one delete removes the whole tree of states below it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `block_states` (`id` TEXT NOT NULL, `documentationId` TEXT NOT NULL, `blockDefinitionId` TEXT NOT NULL, `titleSnapshot` TEXT NOT NULL, `blockOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_block_states_documentationId` ON `block_states` (`documentationId`)")
        // The unique pair index allows each block definition at most once per documentation: a
        // second insert with the same documentationId and blockDefinitionId is rejected with a
        // constraint error.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_block_states_documentationId_blockDefinitionId` ON `block_states` (`documentationId`, `blockDefinitionId`)")
        // Booleans such as checked, isFreeText and isStaticHint are stored as INTEGER columns, and
        // freeTextValue is NOT NULL, so an item without text still needs a non-null value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `check_item_states` (`id` TEXT NOT NULL, `blockStateId` TEXT NOT NULL, `checkItemDefinitionId` TEXT NOT NULL, `labelSnapshot` TEXT NOT NULL, `itemOrder` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `isFreeText` INTEGER NOT NULL, `freeTextValue` TEXT NOT NULL, `isStaticHint` INTEGER NOT NULL, `inputSpec` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`blockStateId`) REFERENCES `block_states`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_check_item_states_blockStateId` ON `check_item_states` (`blockStateId`)")
        // Same rule one level down: within a block state, each check-item definition may appear
        // only once.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_check_item_states_blockStateId_checkItemDefinitionId` ON `check_item_states` (`blockStateId`, `checkItemDefinitionId`)")
        // Photos keep only a file name, and the row goes away with its documentation through
        // CASCADE; the (documentationId, orderIndex) index is not unique, so two photos may share
        // an order index.
        db.execSQL("CREATE TABLE IF NOT EXISTS `photos` (`id` TEXT NOT NULL, `documentationId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_photos_documentationId_orderIndex` ON `photos` (`documentationId`, `orderIndex`)")
        // Signatures follow the same pattern as photos: a stored file name plus an order index,
        // removed together with their documentation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `signatures` (`id` TEXT NOT NULL, `documentationId` TEXT NOT NULL, `signerName` TEXT NOT NULL, `fileName` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_signatures_documentationId` ON `signatures` (`documentationId`)")
        // Wound carers have no foreign keys, so neither deleting documentations nor deleting
        // patients affects them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wound_carers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `signatureFileName` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table holds the identity hash that RoomOpenHelper reads on every later open;
        // it must equal the first hash passed to RoomOpenHelper below, or opening the file fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e5d96efeef00d1ff7d404166a900974')")
      }

      // Called when the helper falls back to destroying an outdated schema; after the drops the
      // tables are rebuilt by createAllTables, and the registered callbacks are told that all data
      // was discarded.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `patients`")
        db.execSQL("DROP TABLE IF EXISTS `documentations`")
        db.execSQL("DROP TABLE IF EXISTS `block_states`")
        db.execSQL("DROP TABLE IF EXISTS `check_item_states`")
        db.execSQL("DROP TABLE IF EXISTS `photos`")
        db.execSQL("DROP TABLE IF EXISTS `signatures`")
        db.execSQL("DROP TABLE IF EXISTS `wound_carers`")
        // mCallbacks is read into a local variable and null-checked because no callbacks may have
        // been registered on the builder; in that case the loop is skipped.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // Runs after createAllTables on a new file and only forwards the event; any seeding done by
      // callbacks therefore sees the complete, empty schema.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      // Runs on every open of a connection, in this order: publish the connection, switch on key
      // enforcement, set up change tracking, and only then let user callbacks touch the database.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        db.execSQL("PRAGMA foreign_keys = ON")
        // Installs the bookkeeping that lets InvalidationTracker notice writes to the seven tables
        // listed in createInvalidationTracker; it needs the connection stored just above.
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Before any migration step runs, this removes the triggers Room uses to keep full-text
      // tables in sync, so migrations can change tables without those triggers firing.
      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      // Left empty: nothing has to be restored or rebuilt after a migration for this schema.
      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // RoomOpenHelper calls this after the tables are created or migrated; for each table in turn
      // it builds the expected description, reads the live one from the file and returns a failure
      // result at the first mismatch, so later tables are not checked once one fails.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // The initial capacity equals the number of columns put below, 12 for patients, matching
        // the CREATE statement.
        val _columnsPatients: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(12)
        // In TableInfo.Column the third argument is the NOT NULL flag and the fourth the column's
        // position in the primary key: 1 marks id as the first and only key column, 0 marks a
        // column outside the key.
        _columnsPatients.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("firstName", TableInfo.Column("firstName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("lastName", TableInfo.Column("lastName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("birthDate", TableInfo.Column("birthDate", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("street", TableInfo.Column("street", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("postalCode", TableInfo.Column("postalCode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("city", TableInfo.Column("city", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("phone1", TableInfo.Column("phone1", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The false flag says phone2 may be NULL; if a live table declared it NOT NULL, the
        // comparison below would fail.
        _columnsPatients.put("phone2", TableInfo.Column("phone2", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("phone3", TableInfo.Column("phone3", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPatients.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Patients have no foreign keys, so an empty set is expected and any key found on the live
        // table counts as a mismatch.
        val _foreignKeysPatients: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        // Index names, uniqueness, column order and sort order all have to match, so renaming or
        // reordering an index in the CREATE statements requires the same change here.
        val _indicesPatients: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(2)
        _indicesPatients.add(TableInfo.Index("index_patients_lastName_firstName", false,
            listOf("lastName", "firstName"), listOf("ASC", "ASC")))
        _indicesPatients.add(TableInfo.Index("index_patients_birthDate", false,
            listOf("birthDate"), listOf("ASC")))
        val _infoPatients: TableInfo = TableInfo("patients", _columnsPatients, _foreignKeysPatients,
            _indicesPatients)
        // read loads the live table's columns, foreign keys and indices from the open database so
        // both sides can be compared with TableInfo.equals.
        val _existingPatients: TableInfo = read(db, "patients")
        // If equals fails, the open is rejected instead of letting DAO queries run against a table
        // laid out differently from what they expect.
        if (!_infoPatients.equals(_existingPatients)) {
          // The message prints the expected and the found description one after the other, which
          // is the quickest way to see which column, key or index differs.
          return RoomOpenHelper.ValidationResult(false,
              """
              |patients(de.valradex.wunddoku.data.entity.PatientEntity).
              | Expected:
              |""".trimMargin() + _infoPatients + """
              |
              | Found:
              |""".trimMargin() + _existingPatients)
        }
        val _columnsDocumentations: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(14)
        _columnsDocumentations.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("patientId", TableInfo.Column("patientId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("continuedFromDocumentationId",
            TableInfo.Column("continuedFromDocumentationId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("pdfLastGeneratedAt",
            TableInfo.Column("pdfLastGeneratedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("catalogVersion", TableInfo.Column("catalogVersion", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("patientFirstNameSnapshot",
            TableInfo.Column("patientFirstNameSnapshot", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("patientLastNameSnapshot",
            TableInfo.Column("patientLastNameSnapshot", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("patientBirthDateSnapshot",
            TableInfo.Column("patientBirthDateSnapshot", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("patientStreetSnapshot",
            TableInfo.Column("patientStreetSnapshot", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("patientPostalCodeSnapshot",
            TableInfo.Column("patientPostalCodeSnapshot", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDocumentations.put("patientCitySnapshot",
            TableInfo.Column("patientCitySnapshot", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDocumentations: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(2)
        // The arguments are referenced table, ON DELETE action, ON UPDATE action, local columns
        // and referenced columns; these must spell exactly what the CREATE statement declares,
        // such as RESTRICT on patientId.
        _foreignKeysDocumentations.add(TableInfo.ForeignKey("patients", "RESTRICT", "NO ACTION",
            listOf("patientId"), listOf("id")))
        // The self-reference is checked like any other key: the referenced table is documentations
        // itself and its delete action is SET NULL.
        _foreignKeysDocumentations.add(TableInfo.ForeignKey("documentations", "SET NULL",
            "NO ACTION", listOf("continuedFromDocumentationId"), listOf("id")))
        val _indicesDocumentations: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(3)
        _indicesDocumentations.add(TableInfo.Index("index_documentations_patientId_createdAt",
            false, listOf("patientId", "createdAt"), listOf("ASC", "ASC")))
        _indicesDocumentations.add(TableInfo.Index("index_documentations_status", false,
            listOf("status"), listOf("ASC")))
        _indicesDocumentations.add(TableInfo.Index("index_documentations_continuedFromDocumentationId",
            false, listOf("continuedFromDocumentationId"), listOf("ASC")))
        val _infoDocumentations: TableInfo = TableInfo("documentations", _columnsDocumentations,
            _foreignKeysDocumentations, _indicesDocumentations)
        val _existingDocumentations: TableInfo = read(db, "documentations")
        if (!_infoDocumentations.equals(_existingDocumentations)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |documentations(de.valradex.wunddoku.data.entity.DocumentationEntity).
              | Expected:
              |""".trimMargin() + _infoDocumentations + """
              |
              | Found:
              |""".trimMargin() + _existingDocumentations)
        }
        val _columnsBlockStates: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(6)
        _columnsBlockStates.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockStates.put("documentationId", TableInfo.Column("documentationId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockStates.put("blockDefinitionId", TableInfo.Column("blockDefinitionId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockStates.put("titleSnapshot", TableInfo.Column("titleSnapshot", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockStates.put("blockOrder", TableInfo.Column("blockOrder", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockStates.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockStates: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysBlockStates.add(TableInfo.ForeignKey("documentations", "CASCADE", "NO ACTION",
            listOf("documentationId"), listOf("id")))
        val _indicesBlockStates: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(2)
        _indicesBlockStates.add(TableInfo.Index("index_block_states_documentationId", false,
            listOf("documentationId"), listOf("ASC")))
        // The true flag marks this index as unique, so a live index created without UNIQUE would
        // fail validation even with the same name and columns.
        _indicesBlockStates.add(TableInfo.Index("index_block_states_documentationId_blockDefinitionId",
            true, listOf("documentationId", "blockDefinitionId"), listOf("ASC", "ASC")))
        val _infoBlockStates: TableInfo = TableInfo("block_states", _columnsBlockStates,
            _foreignKeysBlockStates, _indicesBlockStates)
        val _existingBlockStates: TableInfo = read(db, "block_states")
        if (!_infoBlockStates.equals(_existingBlockStates)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |block_states(de.valradex.wunddoku.data.entity.BlockStateEntity).
              | Expected:
              |""".trimMargin() + _infoBlockStates + """
              |
              | Found:
              |""".trimMargin() + _existingBlockStates)
        }
        val _columnsCheckItemStates: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(10)
        _columnsCheckItemStates.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("blockStateId", TableInfo.Column("blockStateId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("checkItemDefinitionId",
            TableInfo.Column("checkItemDefinitionId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("labelSnapshot", TableInfo.Column("labelSnapshot", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("itemOrder", TableInfo.Column("itemOrder", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("checked", TableInfo.Column("checked", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("isFreeText", TableInfo.Column("isFreeText", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("freeTextValue", TableInfo.Column("freeTextValue", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("isStaticHint", TableInfo.Column("isStaticHint", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCheckItemStates.put("inputSpec", TableInfo.Column("inputSpec", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCheckItemStates: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysCheckItemStates.add(TableInfo.ForeignKey("block_states", "CASCADE", "NO ACTION",
            listOf("blockStateId"), listOf("id")))
        val _indicesCheckItemStates: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(2)
        _indicesCheckItemStates.add(TableInfo.Index("index_check_item_states_blockStateId", false,
            listOf("blockStateId"), listOf("ASC")))
        _indicesCheckItemStates.add(TableInfo.Index("index_check_item_states_blockStateId_checkItemDefinitionId",
            true, listOf("blockStateId", "checkItemDefinitionId"), listOf("ASC", "ASC")))
        val _infoCheckItemStates: TableInfo = TableInfo("check_item_states", _columnsCheckItemStates,
            _foreignKeysCheckItemStates, _indicesCheckItemStates)
        val _existingCheckItemStates: TableInfo = read(db, "check_item_states")
        if (!_infoCheckItemStates.equals(_existingCheckItemStates)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |check_item_states(de.valradex.wunddoku.data.entity.CheckItemStateEntity).
              | Expected:
              |""".trimMargin() + _infoCheckItemStates + """
              |
              | Found:
              |""".trimMargin() + _existingCheckItemStates)
        }
        val _columnsPhotos: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(5)
        _columnsPhotos.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("documentationId", TableInfo.Column("documentationId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhotos: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysPhotos.add(TableInfo.ForeignKey("documentations", "CASCADE", "NO ACTION",
            listOf("documentationId"), listOf("id")))
        val _indicesPhotos: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesPhotos.add(TableInfo.Index("index_photos_documentationId_orderIndex", false,
            listOf("documentationId", "orderIndex"), listOf("ASC", "ASC")))
        val _infoPhotos: TableInfo = TableInfo("photos", _columnsPhotos, _foreignKeysPhotos,
            _indicesPhotos)
        val _existingPhotos: TableInfo = read(db, "photos")
        if (!_infoPhotos.equals(_existingPhotos)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |photos(de.valradex.wunddoku.data.entity.PhotoEntity).
              | Expected:
              |""".trimMargin() + _infoPhotos + """
              |
              | Found:
              |""".trimMargin() + _existingPhotos)
        }
        val _columnsSignatures: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(6)
        _columnsSignatures.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSignatures.put("documentationId", TableInfo.Column("documentationId", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSignatures.put("signerName", TableInfo.Column("signerName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSignatures.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSignatures.put("orderIndex", TableInfo.Column("orderIndex", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSignatures.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSignatures: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
        _foreignKeysSignatures.add(TableInfo.ForeignKey("documentations", "CASCADE", "NO ACTION",
            listOf("documentationId"), listOf("id")))
        val _indicesSignatures: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
        _indicesSignatures.add(TableInfo.Index("index_signatures_documentationId", false,
            listOf("documentationId"), listOf("ASC")))
        val _infoSignatures: TableInfo = TableInfo("signatures", _columnsSignatures,
            _foreignKeysSignatures, _indicesSignatures)
        val _existingSignatures: TableInfo = read(db, "signatures")
        if (!_infoSignatures.equals(_existingSignatures)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |signatures(de.valradex.wunddoku.data.entity.SignatureEntity).
              | Expected:
              |""".trimMargin() + _infoSignatures + """
              |
              | Found:
              |""".trimMargin() + _existingSignatures)
        }
        val _columnsWoundCarers: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(4)
        _columnsWoundCarers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWoundCarers.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsWoundCarers.put("signatureFileName", TableInfo.Column("signatureFileName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWoundCarers.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWoundCarers: HashSet<TableInfo.ForeignKey> =
            HashSet<TableInfo.ForeignKey>(0)
        // Wound carers declare no indices, so the expected index set is empty.
        val _indicesWoundCarers: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoWoundCarers: TableInfo = TableInfo("wound_carers", _columnsWoundCarers,
            _foreignKeysWoundCarers, _indicesWoundCarers)
        val _existingWoundCarers: TableInfo = read(db, "wound_carers")
        if (!_infoWoundCarers.equals(_existingWoundCarers)) {
          return RoomOpenHelper.ValidationResult(false,
              """
              |wound_carers(de.valradex.wunddoku.data.entity.WoundCarerEntity).
              | Expected:
              |""".trimMargin() + _infoWoundCarers + """
              |
              | Found:
              |""".trimMargin() + _existingWoundCarers)
        }
        // Reached only after all seven tables compared equal; a true result with no message lets
        // the open proceed.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "5e5d96efeef00d1ff7d404166a900974", "1ef107d4379508504cfb1302d74e878a")
    // The builder copies the context and file name from the Room configuration and installs the
    // RoomOpenHelper callback, so the factory's helper forwards its create, upgrade and open
    // events to the delegate above.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
        .callback(_openCallback).build()
    // The factory is whatever was set on the Room builder, so the kind of SQLite helper used is
    // chosen outside this class.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * The tracker observes exactly the tables named here; a table added to createAllTables but left
   * out of this list would not notify observers when it changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Both maps are empty because this schema has no full-text shadow tables and no views to
    // relate to their base tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "patients", "documentations",
        "block_states", "check_item_states", "photos", "signatures", "wound_carers")
  }

  /**
   * Deletes every row in all seven tables but keeps the tables themselves; it reuses the writable
   * connection, so it waits on any other writer.
   */
  public override fun clearAllTables() {
    // Throws if called on the main thread, because the deletes, checkpoint and VACUUM can block
    // for a long time.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = openHelper.writableDatabase
    val _supportsDeferForeignKeys: Boolean = true
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE")
      }
      // All deletes run in one transaction, so either every table is emptied or, if a statement
      // throws, none is.
      super.beginTransaction()
      if (_supportsDeferForeignKeys) {
        // Deferring foreign-key checks to commit lets rows be deleted while rows that still point
        // to them exist; by commit every table is empty, so no violation remains.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      }
      // Documentations go first because RESTRICT on patientId is enforced immediately even when
      // checks are deferred: deleting patients while documentations still point at them would
      // fail, but here none are left by then.
      _db.execSQL("DELETE FROM `documentations`")
      _db.execSQL("DELETE FROM `patients`")
      _db.execSQL("DELETE FROM `block_states`")
      _db.execSQL("DELETE FROM `check_item_states`")
      _db.execSQL("DELETE FROM `photos`")
      _db.execSQL("DELETE FROM `signatures`")
      _db.execSQL("DELETE FROM `wound_carers`")
      // Marks the transaction for commit; if any delete throws first, this is skipped and
      // endTransaction rolls back.
      super.setTransactionSuccessful()
    } finally {
      // Runs even when a delete failed, so the transaction is always closed and the connection is
      // not left holding it.
      super.endTransaction()
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE")
      }
      // A full checkpoint writes the write-ahead log back into the main file so the VACUUM that
      // follows can shrink the file itself; the returned cursor is closed straight away since only
      // the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM is refused inside a transaction, so it runs only when no outer transaction is still
      // open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs; Room uses this map
   * to check that all required converters are available before the DAOs are used.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(PatientDao::class.java, PatientDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DocumentationDao::class.java,
        DocumentationDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockStateDao::class.java, BlockStateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CheckItemStateDao::class.java,
        CheckItemStateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PhotoDao::class.java, PhotoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SignatureDao::class.java, SignatureDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WoundCarerDao::class.java, WoundCarerDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because this database declares no automatic migration specs.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> =
        HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so this database adds no automatic migrations; moving a file from an
   * older version to 6 depends on the migration settings of the Room builder.
   */
  public override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the shared lazy instance, so repeated calls are cheap and never create a
   * second DAO for the same database.
   */
  public override fun patientDao(): PatientDao = _patientDao.value

  public override fun documentationDao(): DocumentationDao = _documentationDao.value

  public override fun blockStateDao(): BlockStateDao = _blockStateDao.value

  public override fun checkItemStateDao(): CheckItemStateDao = _checkItemStateDao.value

  public override fun photoDao(): PhotoDao = _photoDao.value

  public override fun signatureDao(): SignatureDao = _signatureDao.value

  public override fun woundCarerDao(): WoundCarerDao = _woundCarerDao.value
}
