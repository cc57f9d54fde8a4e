/*
 * Schema upgrade steps from version 2 to 6, which Room runs one after another in version order
 * when it opens an older database. The 2-to-3 step rebuilds the signatures table, since SQLite
 * cannot change column constraints in place. It creates a copy with a NOT NULL signerName and a
 * new orderIndex column, fills the copy, drops the old table, renames the copy and recreates the
 * index. The later steps only add a table or columns.
 */
package de.valradex.wunddoku.data.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `signatures_new` (
                `id` TEXT NOT NULL,
                `documentationId` TEXT NOT NULL,
                `signerName` TEXT NOT NULL,
                `fileName` TEXT NOT NULL,
                `orderIndex` INTEGER NOT NULL,
                `createdAt` INTEGER NOT NULL,
                PRIMARY KEY(`id`),
                FOREIGN KEY(`documentationId`) REFERENCES `documentations`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE
            )
            """.trimIndent()
        )

        // A NULL or blank signerName becomes a placeholder label so the NOT NULL column accepts
        // it. orderIndex counts the earlier signatures of the same documentation, ordered by
        // createdAt and then by id. For example, ids a, b and c at times 10, 20 and 20 get 0, 1
        // and 2.
        db.execSQL(
            """
            INSERT INTO `signatures_new` (`id`, `documentationId`, `signerName`, `fileName`, `orderIndex`, `createdAt`)
            SELECT
                s.id,
                s.documentationId,
                CASE
                    WHEN s.signerName IS NULL OR TRIM(s.signerName) = '' THEN '(nicht erfasst)'
                    ELSE s.signerName
                END,
                s.fileName,
                (
                    SELECT COUNT(*)
                    FROM signatures s2
                    WHERE s2.documentationId = s.documentationId
                      AND (
                          s2.createdAt < s.createdAt
                          OR (s2.createdAt = s.createdAt AND s2.id < s.id)
                      )
                ),
                s.createdAt
            FROM signatures s
            """.trimIndent()
        )

        // The old table is dropped first so that its name is free for the rename.
        db.execSQL("DROP TABLE `signatures`")
        db.execSQL("ALTER TABLE `signatures_new` RENAME TO `signatures`")
        // Dropping the table also removed its index, so the index is recreated under the name Room
        // expects for Index("documentationId").
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_signatures_documentationId` ON `signatures` (`documentationId`)")
    }
}

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `wound_carers` (
                `id` TEXT NOT NULL,
                `name` TEXT NOT NULL,
                `signatureFileName` TEXT NOT NULL,
                `updatedAt` INTEGER NOT NULL,
                PRIMARY KEY(`id`)
            )
            """.trimIndent()
        )
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite needs a default to add a NOT NULL column. Existing rows get 0, which matches the
        // entity's isStaticHint = false.
        db.execSQL(
            "ALTER TABLE `check_item_states` ADD COLUMN `isStaticHint` INTEGER NOT NULL DEFAULT 0"
        )
    }
}

val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing rows get an empty string, which matches the entity default for inputSpec.
        db.execSQL(
            "ALTER TABLE `check_item_states` ADD COLUMN `inputSpec` TEXT NOT NULL DEFAULT ''"
        )
    }
}
