/*
 * Builds a version 2 database file by hand with raw SQLite, then reads it back through the app's
 * repositories, so the rows are seen only after the app's Room database has opened and migrated
 * the file. The assertions set out what the migrations must do to existing rows. Signatures are
 * numbered within each documentation and missing signer names are replaced. Check items get the
 * new columns' values, and patients and photos come through intact. AppDriver.closeDatabase runs
 * after the test so the database singleton does not carry this file into another test.
 */
package de.valradex.wunddoku.data

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import de.valradex.wunddoku.AppDriver
import de.valradex.wunddoku.WunddokuApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An installed database of version 2 opens through the app, migrated to 6 with its rows. */
@RunWith(RobolectricTestRunner::class)
class DatabaseMigrationTest {
    /**
     * Robolectric's application for this test; its database path and container are what the test
     * writes to and reads through.
     */
    private val app: WunddokuApplication = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = AppDriver.closeDatabase()

    @Test
    fun version2OpensMigratedWithItsRows() = runBlocking {
        // The file goes under the name the app opens, so the app finds these rows instead of
        // creating an empty database. The databases directory may not exist yet, hence mkdirs.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wunddoku.db").apply { parentFile!!.mkdirs() }, null).use { db ->
            (V2_SCHEMA + V2_ROWS).forEach(db::execSQL)
            // This sets SQLite's user_version, which Room compares with its own version to choose
            // the migrations to run from 2 upward.
            db.version = 2
        }

        // Every read below goes through the app's Room database, so it sees only what the
        // migrations leave.
        val container = app.container
        val first = container.documentationRepository.getFullDocumentation("d1")!!
        // Ordered by createdAt, then id, counted within each documentation only.
        assertEquals(
            listOf("a2" to "Bea", "a1" to "(nicht erfasst)", "a3" to "(nicht erfasst)"),
            first.signatures.map { it.id to it.signerName },
        )
        // Worked through: a2 has createdAt 100 and gets 0. a1 and a3 share 200, so the id breaks
        // the tie, a1 before a3, giving 1 and 2. a1's blank name and a3's NULL both read as the
        // placeholder.
        assertEquals(listOf(0, 1, 2), first.signatures.map { it.orderIndex })
        // d2's only signature is the newest row in the whole table, yet it gets 0, because
        // counting restarts for each documentation.
        assertEquals(0, container.documentationRepository.getFullDocumentation("d2")!!.signatures.single().orderIndex)
        val item = first.blocks.single().items.single()
        // Neither isStaticHint nor inputSpec exists in the v2 table, so these values are what the
        // migrations give old rows; c1 stays checked and is not a static hint.
        assertEquals(listOf(true, false), listOf(item.checked, item.isStaticHint))
        // The free text comes through unchanged, and a row that had no input spec reads as an
        // empty string.
        assertEquals(listOf("Rötung", ""), listOf(item.freeTextValue, item.inputSpec))
        // Photo and patient rows must pass the migrations untouched.
        assertEquals("p1.jpg", first.photos.single().fileName)
        assertEquals("Muster", container.patientRepository.getById("p1")!!.lastName)
        // wound_carers is not in the v2 schema. After migrating, the table exists but has no rows,
        // so no carer is made from the old signatures.
        assertNull(container.woundCarerRepository.getMostRecentlyUsed())
    }

    /**
     * Raw SQL for the file as it was before migrating, kept as single statements so each can run
     * through execSQL.
     */
    private companion object {
        /** The v6 tables of AppDatabase_Impl less wound_carers and the columns MIGRATION_4_5/5_6 add. */
        val V2_SCHEMA = listOf(
            "CREATE TABLE `patients` (`id` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `birthDate` TEXT NOT NULL, `street` TEXT NOT NULL, `postalCode` TEXT NOT NULL, `city` TEXT NOT NULL, `phone1` TEXT NOT NULL, `phone2` TEXT, `phone3` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE INDEX `index_patients_lastName_firstName` ON `patients` (`lastName`, `firstName`)",
            "CREATE INDEX `index_patients_birthDate` ON `patients` (`birthDate`)",
            "CREATE TABLE `documentations` (`id` TEXT NOT NULL, `patientId` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `continuedFromDocumentationId` TEXT, `pdfLastGeneratedAt` INTEGER, `catalogVersion` INTEGER NOT NULL, `patientFirstNameSnapshot` TEXT NOT NULL, `patientLastNameSnapshot` TEXT NOT NULL, `patientBirthDateSnapshot` TEXT NOT NULL, `patientStreetSnapshot` TEXT NOT NULL, `patientPostalCodeSnapshot` TEXT NOT NULL, `patientCitySnapshot` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`patientId`) REFERENCES `patients`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`continuedFromDocumentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )",
            "CREATE INDEX `index_documentations_patientId_createdAt` ON `documentations` (`patientId`, `createdAt`)",
            "CREATE INDEX `index_documentations_status` ON `documentations` (`status`)",
            "CREATE INDEX `index_documentations_continuedFromDocumentationId` ON `documentations` (`continuedFromDocumentationId`)",
            "CREATE TABLE `block_states` (`id` TEXT NOT NULL, `documentationId` TEXT NOT NULL, `blockDefinitionId` TEXT NOT NULL, `titleSnapshot` TEXT NOT NULL, `blockOrder` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_block_states_documentationId` ON `block_states` (`documentationId`)",
            "CREATE UNIQUE INDEX `index_block_states_documentationId_blockDefinitionId` ON `block_states` (`documentationId`, `blockDefinitionId`)",
            "CREATE TABLE `check_item_states` (`id` TEXT NOT NULL, `blockStateId` TEXT NOT NULL, `checkItemDefinitionId` TEXT NOT NULL, `labelSnapshot` TEXT NOT NULL, `itemOrder` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `isFreeText` INTEGER NOT NULL, `freeTextValue` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`blockStateId`) REFERENCES `block_states`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_check_item_states_blockStateId` ON `check_item_states` (`blockStateId`)",
            "CREATE UNIQUE INDEX `index_check_item_states_blockStateId_checkItemDefinitionId` ON `check_item_states` (`blockStateId`, `checkItemDefinitionId`)",
            "CREATE TABLE `photos` (`id` TEXT NOT NULL, `documentationId` TEXT NOT NULL, `fileName` TEXT NOT NULL, `orderIndex` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_photos_documentationId_orderIndex` ON `photos` (`documentationId`, `orderIndex`)",
            // Before version 3: no orderIndex, and signerName could be missing.
            "CREATE TABLE `signatures` (`id` TEXT NOT NULL, `documentationId` TEXT NOT NULL, `signerName` TEXT, `fileName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`documentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX `index_signatures_documentationId` ON `signatures` (`documentationId`)",
            "CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
            "INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'v2')",
        )

        /**
         * Two documentations of one patient, d2 continuing d1. d1's three signatures cover a
         * createdAt tie at 200 and both forms of a missing name: a blank string and NULL.
         * Timestamps are small numbers that matter only for their order.
         */
        val V2_ROWS = listOf(
            "INSERT INTO patients VALUES ('p1', 'Erika', 'Muster', '1950-03-07', 'Hauptstr. 1', '12345', 'Berlin', '030', NULL, NULL, 1, 1)",
            "INSERT INTO documentations VALUES ('d1', 'p1', 'IN_PROGRESS', 10, 10, NULL, NULL, 4, 'Erika', 'Muster', '1950-03-07', 'Hauptstr. 1', '12345', 'Berlin')",
            "INSERT INTO documentations VALUES ('d2', 'p1', 'COMPLETED', 20, 20, 'd1', 30, 4, 'Erika', 'Muster', '1950-03-07', 'Hauptstr. 1', '12345', 'Berlin')",
            "INSERT INTO block_states VALUES ('b1', 'd1', 'wound', 'Wunde', 1, 10)",
            "INSERT INTO check_item_states VALUES ('c1', 'b1', 'wound_freetext', 'Freitext', 1, 1, 1, 'Rötung')",
            "INSERT INTO photos VALUES ('ph1', 'd1', 'p1.jpg', 0, 10)",
            "INSERT INTO signatures VALUES ('a1', 'd1', '  ', 'a1.png', 200)",
            "INSERT INTO signatures VALUES ('a2', 'd1', 'Bea', 'a2.png', 100)",
            "INSERT INTO signatures VALUES ('a3', 'd1', NULL, 'a3.png', 200)",
            // Newest of all: a count across documentations would give it 3.
            "INSERT INTO signatures VALUES ('b1', 'd2', 'Bea', 'b1.png', 300)",
        )
    }
}
