/*
 * Room access to loans, split into active and paid lists, newest first.
 */
package com.dallelin.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface LoanDao {
    @Query("SELECT * FROM loans WHERE isPaid = 0 ORDER BY createdAt DESC")
    fun getActiveLoans(): Flow<List<LoanEntity>>

    @Query("SELECT * FROM loans WHERE isPaid = 1 ORDER BY createdAt DESC")
    fun getPaidLoans(): Flow<List<LoanEntity>>

    @Insert
    suspend fun insert(loan: LoanEntity): Long

    @Update
    suspend fun update(loan: LoanEntity)

    @Query("DELETE FROM loans WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * Both SET expressions read the pre-update currentAmount, as SQL evaluates them against the
     * old row: a balance of 100 with a payment of 100 gives 0 and isPaid 1.
     */
    @Query("UPDATE loans SET currentAmount = currentAmount - :paymentAmount, isPaid = (currentAmount - :paymentAmount <= 0) WHERE id = :id")
    suspend fun recordPayment(id: Long, paymentAmount: Double)
}
