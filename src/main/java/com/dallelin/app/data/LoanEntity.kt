/*
 * Room row for a loan in table loans; the field remainingBalance maps to column currentAmount, so
 * raw SQL must use that column name.
 */
package com.dallelin.app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "loans")
data class LoanEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val lenderName: String,
    val totalAmount: Double,
    @ColumnInfo(name = "currentAmount") val remainingBalance: Double,
    val dueDate: Long?,
    val interestFees: Double = 0.0,
    val isPaid: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
