/*
 * Room access to log_entries: single inserts, oldest-first reads as a Flow or a one-time list, and
 * trimming or clearing.
 */
package com.dallelin.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LogDao {
    @Insert suspend fun insert(log: LogEntity)
    @Query("SELECT * FROM log_entries ORDER BY timestamp ASC") fun getAll(): Flow<List<LogEntity>>
    @Query("SELECT * FROM log_entries ORDER BY timestamp ASC") suspend fun getAllOnce(): List<LogEntity>
    /**
     * Keeps the newest :keep rows by timestamp; keep = 0 leaves the subquery empty, so every row
     * is deleted.
     */
    @Query("DELETE FROM log_entries WHERE id NOT IN (SELECT id FROM log_entries ORDER BY timestamp DESC LIMIT :keep)")
    suspend fun trim(keep: Int)
    @Query("DELETE FROM log_entries") suspend fun clear()
}
