/*
 * Budget row keyed by category, with a monthly limit and the warning state kept alongside it.
 */
package com.dallelin.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "budgets") data class BudgetEntity(
    @PrimaryKey val category: String, val monthlyLimit: Double,
    val warnedAt80: Boolean = false, val warnedAtOver: Boolean = false,
    val warningMonthKey: String = "",
)
