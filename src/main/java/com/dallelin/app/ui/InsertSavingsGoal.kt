/*
 * Inserts a savings goal with the given name and target through the database's goal DAO.
 */
package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.SavingsGoalEntity

suspend fun insertSavingsGoal(context: Context, name: String, target: Double) {
    AppDatabase.getInstance(context).savingsGoalDao().insert(SavingsGoalEntity(name = name, targetAmount = target))
}
