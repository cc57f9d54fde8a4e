/*
 * Declares the Room database over seven entity tables at schema version 6 and hands out one shared
 * instance per process. getInstance uses double-checked locking on a volatile field, so concurrent
 * first callers build the database at most once. The builder registers the migration chain from
 * version 2 to 6, so an older file is upgraded step by step when it is opened. Room's generated
 * subclass implements each DAO accessor.
 */
package de.valradex.wunddoku.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import de.valradex.wunddoku.data.dao.BlockStateDao
import de.valradex.wunddoku.data.dao.CheckItemStateDao
import de.valradex.wunddoku.data.dao.DocumentationDao
import de.valradex.wunddoku.data.dao.PatientDao
import de.valradex.wunddoku.data.dao.PhotoDao
import de.valradex.wunddoku.data.dao.SignatureDao
import de.valradex.wunddoku.data.dao.WoundCarerDao
import de.valradex.wunddoku.data.entity.BlockStateEntity
import de.valradex.wunddoku.data.entity.CheckItemStateEntity
import de.valradex.wunddoku.data.entity.DocumentationEntity
import de.valradex.wunddoku.data.entity.PatientEntity
import de.valradex.wunddoku.data.entity.PhotoEntity
import de.valradex.wunddoku.data.entity.SignatureEntity
import de.valradex.wunddoku.data.entity.WoundCarerEntity

@Database(
    entities = [
        PatientEntity::class,
        WoundCarerEntity::class,
        DocumentationEntity::class,
        BlockStateEntity::class,
        CheckItemStateEntity::class,
        PhotoEntity::class,
        SignatureEntity::class
    ],
    version = 6,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun patientDao(): PatientDao
    abstract fun woundCarerDao(): WoundCarerDao
    abstract fun documentationDao(): DocumentationDao
    abstract fun blockStateDao(): BlockStateDao
    abstract fun checkItemStateDao(): CheckItemStateDao
    abstract fun photoDao(): PhotoDao
    abstract fun signatureDao(): SignatureDao

    companion object {
        private const val DATABASE_NAME = "wunddoku.db"

        /**
         * Volatile makes a write done inside the lock visible to threads that read the field
         * through the unlocked fast path.
         */
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                // The second null check stops a thread that was waiting on the lock from building
                // a second database after another thread already did. The application context is
                // passed so the singleton does not keep a caller's Activity alive.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME
                )
                    .addMigrations(MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
                    .build()
                    .also { instance = it }
            }
        }
    }
}
