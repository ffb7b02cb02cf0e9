/*
 * Room access to savings_goals: goals stream newest first, insert returns the new row id, and
 * progress is set by overwriting currentAmount.
 */
package com.dallelin.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SavingsGoalDao {
    @Query("SELECT * FROM savings_goals ORDER BY createdAt DESC")
    fun getAll(): Flow<List<SavingsGoalEntity>>

    @Insert
    suspend fun insert(goal: SavingsGoalEntity): Long

    /**
     * Stores the given total, not an increment; an unknown id changes nothing.
     */
    @Query("UPDATE savings_goals SET currentAmount = :amount WHERE id = :id")
    suspend fun updateProgress(id: Long, amount: Double)

    @Query("DELETE FROM savings_goals WHERE id = :id")
    suspend fun delete(id: Long)
}
