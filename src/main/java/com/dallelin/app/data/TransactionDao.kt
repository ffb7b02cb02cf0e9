/*
 * Room access to the transactions table, whose isPending and isIgnored flags split rows into the
 * ledger (neither set), pending and ignored views. Duplicate checks count rows by exact message
 * and time or by amount, counterparty and direction; pending rows leave pending through
 * updateDescription. The remaining updates each change columns of one row by id and change nothing
 * for an unknown id.
 */
package com.dallelin.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {

    @Query(
        "SELECT * FROM transactions " +
                "WHERE isPending = 0 AND isIgnored = 0 " +
                "ORDER BY timestamp DESC"
    )
    /**
     * Ledger view, newest first; Room re-emits the list whenever the table changes.
     */
    fun getAll(): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE isPending = 1 ORDER BY timestamp DESC")
    fun getPending(): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE isPending = 1 ORDER BY timestamp DESC")
    suspend fun getPendingOnce(): List<TransactionEntity>

    @Query("SELECT * FROM transactions WHERE isIgnored = 1 ORDER BY timestamp DESC")
    fun getIgnored(): Flow<List<TransactionEntity>>

    /**
     * With IGNORE, a row that breaks a unique or primary-key constraint is skipped and the call
     * returns -1 instead of the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(transaction: TransactionEntity): Long

    @Delete
    suspend fun delete(transaction: TransactionEntity)

    @Query(
        "SELECT * FROM transactions WHERE isPending = 0 AND isIgnored = 0 " +
                "ORDER BY timestamp DESC"
    )
    /**
     * Same filter and order as getAll, read once as a plain list.
     */
    suspend fun getAllOnceSnapshot(): List<TransactionEntity>

    @Query("UPDATE transactions SET category = :category WHERE id = :id")
    suspend fun setCategory(id: Long, category: String)

    @Query("UPDATE transactions SET includeInSummary = :include WHERE id = :id")
    suspend fun setIncludeInSummary(id: Long, include: Boolean)

    /**
     * Ignoring leaves isPending untouched, so a pending row also stays in getPending.
     */
    @Query("UPDATE transactions SET isIgnored = 1 WHERE id = :id")
    suspend fun markIgnored(id: Long)

    @Query("UPDATE transactions SET isIgnored = 0 WHERE id = :id")
    suspend fun unignore(id: Long)

    /**
     * A result above zero means a row with this exact raw text and timestamp already exists.
     */
    @Query("SELECT COUNT(*) FROM transactions WHERE rawMessage = :rawMessage AND timestamp = :timestamp")
    suspend fun countByMessageAndTimestamp(rawMessage: String, timestamp: Long): Int

    // Counts transactions with the same amount, counterparty and direction whose
    // timestamp lies within two minutes of the given one.
    @Query(
        "SELECT COUNT(*) FROM transactions WHERE amount = :amount AND counterparty = :counterparty " +
        "AND timestamp BETWEEN :timestamp - 120000 AND :timestamp + 120000 AND direction = :direction"
    )
    /**
     * For timestamp 1,000,000 the window is 880,000 to 1,120,000 inclusive; amount is matched by
     * exact Double equality.
     */
    suspend fun countByAmountCounterpartyTimestamp(amount: Double, counterparty: String, timestamp: Long, direction: String): Int

    @Query("UPDATE transactions SET receiptPhotoUri = :uri WHERE id = :id")
    suspend fun setReceiptPhoto(id: Long, uri: String)

    @Query("UPDATE transactions SET description = :description WHERE id = :id")
    suspend fun setDescription(id: Long, description: String)

    /**
     * Sets both columns without touching isPending or described, unlike updateDescription.
     */
    @Query("UPDATE transactions SET description = :description, category = :category WHERE id = :id")
    suspend fun setDescriptionAndCategory(id: Long, description: String, category: String)

    // Most recent non-empty description together with its category.
    @Query("SELECT description, category FROM transactions WHERE description != '' ORDER BY timestamp DESC LIMIT 1")
    suspend fun getDescriptionCategoryPairs(): List<DescriptionCategoryProjection>

    // Latest non-empty descriptions for one counterparty, regardless of direction.
    @Query(
        "SELECT description, category FROM transactions " +
        "WHERE counterparty = :counterparty AND description != '' " +
        "ORDER BY timestamp DESC LIMIT 3"
    )
    /**
     * Returns at most three rows, newest first, and an empty list when the counterparty has no
     * described rows.
     */
    suspend fun getRecentDescriptionsForCounterparty(counterparty: String): List<DescriptionCategoryProjection>

    @Query("SELECT * FROM transactions WHERE id = :id")
    suspend fun getById(id: Long): TransactionEntity?

    /** Saving a description clears pending and marks the row described, so it joins the ledger and totals. */
    @Query(
        "UPDATE transactions SET description = :description, category = :category, includeInSummary = :includeInSummary, " +
        "receiptPhotoUri = :receiptPhotoUri, described = 1, isPending = 0 WHERE id = :id"
    )
    /**
     * Passing null for receiptPhotoUri clears any stored photo, since every listed column is
     * overwritten.
     */
    suspend fun updateDescription(id: Long, description: String, category: String, includeInSummary: Boolean, receiptPhotoUri: String?)
}
