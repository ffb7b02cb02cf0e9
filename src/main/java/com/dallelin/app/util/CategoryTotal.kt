/*
 * Holds one category's total and its share of expenses.
 */
package com.dallelin.app.util

data class CategoryTotal(
    val category: String,
    val total: Double,
    val shareOfExpenses: Double,
)
