/*
 * Room database holding the app's eight tables, with one shared instance through which callers
 * reach the DAOs. getInstance builds it lazily with double-checked locking on the companion, using
 * the application context so no activity is kept alive. Upgrades from version 12 onward run the
 * explicit migrations in sequence, while a file at any version from 1 to 11 has its tables dropped
 * and recreated, losing their data.
 */
package com.dallelin.app.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The version must equal the end version of the last migration; raising it needs a matching
 * Migration added to MIGRATIONS, or Room will refuse to open an existing file.
 */
@Database(
    entities = [
        TransactionEntity::class, LoanEntity::class, BudgetEntity::class, LogEntity::class,
        FailedParseEntity::class, CycleNotificationEntity::class, ShoppingItemEntity::class,
        SavingsGoalEntity::class
    ],
    version = 15, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun transactionDao(): TransactionDao
    abstract fun loanDao(): LoanDao
    abstract fun budgetDao(): BudgetDao
    abstract fun logDao(): LogDao
    abstract fun failedParseDao(): FailedParseDao
    abstract fun cycleNotificationDao(): CycleNotificationDao
    abstract fun shoppingItemDao(): ShoppingItemDao
    abstract fun savingsGoalDao(): SavingsGoalDao

    companion object {
        /**
         * Volatile so a fully built instance written inside the lock is seen by threads reading it
         * outside the lock.
         */
        @Volatile private var instance: AppDatabase? = null

        /**
         * IF NOT EXISTS keeps this step harmless when the table is already there; the columns must
         * match the entity, since Room checks the schema after migrating.
         */
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `shopping_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `quantity` TEXT NOT NULL, `checked` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
            }
        }

        /**
         * Adds the nullable purchasedAt column to shopping items. Existing rows
         * simply have a NULL value.
         */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE shopping_items ADD COLUMN purchasedAt INTEGER")
            }
        }

        /**
         * targetDateMillis is the only nullable column, matching a goal without a deadline.
         */
        private val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `savings_goals` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `targetAmount` REAL NOT NULL, `currentAmount` REAL NOT NULL, `targetDateMillis` INTEGER, `createdAt` INTEGER NOT NULL)")
            }
        }

        /**
         * Each entry covers one version step and Room chains them, so a version 12 file runs all
         * three in order to reach 15.
         */
        private val MIGRATIONS = arrayOf(MIGRATION_12_13, MIGRATION_13_14, MIGRATION_14_15)

        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "rt_flowtrack.db"
                ).addMigrations(*MIGRATIONS).fallbackToDestructiveMigrationFrom(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11).build().also { instance = it }
            }
        }
    }
}
