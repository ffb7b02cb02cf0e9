package com.dallelin.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CycleNotificationDao {
    /**
     * Returns null when nothing is recorded for this description. SQLite compares TEXT
     * case-sensitively by default.
     */
    @Query("SELECT * FROM cycle_notifications WHERE description = :description")
    suspend fun getFor(description: String): CycleNotificationEntity?

    // REPLACE conflict strategy: one row per description, overwritten in place
    // with the most recently notified predicted date.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CycleNotificationEntity)
}
