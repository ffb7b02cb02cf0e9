/*
 * Room row for a savings goal in table savings_goals; progress starts at 0.0 and targetDateMillis
 * may be null.
 */
package com.dallelin.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "savings_goals")
data class SavingsGoalEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val targetAmount: Double,
    val currentAmount: Double = 0.0,
    val targetDateMillis: Long? = null,
    val createdAt: Long = System.currentTimeMillis()
)
