/*
 * Room access to per-category monthly budget limits and their warning flags.
 */
package com.dallelin.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BudgetDao {
    /**
     * The Flow re-emits the whole list whenever the budgets table changes; getAllOnce serves
     * one-shot reads.
     */
    @Query("SELECT * FROM budgets") fun getAll(): Flow<List<BudgetEntity>>
    @Query("SELECT * FROM budgets") suspend fun getAllOnce(): List<BudgetEntity>
    @Query("SELECT * FROM budgets WHERE category = :category") suspend fun getForCategory(category: String): BudgetEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(budget: BudgetEntity)
    @Query("DELETE FROM budgets WHERE category = :category") suspend fun delete(category: String)
    /**
     * Touches only the warning columns; nothing changes when the category has no budget row.
     */
    @Query("UPDATE budgets SET warnedAt80 = :warned80, warnedAtOver = :warnedOver, warningMonthKey = :monthKey WHERE category = :category") suspend fun setWarningState(category: String, warned80: Boolean, warnedOver: Boolean, monthKey: String)
}
