/*
 * Warns once per threshold per month when a category's spending nears or passes its budget, after
 * a transaction is saved. It loads the budget, moves stale warning flags to the current month,
 * totals this month's spending from a full transaction snapshot and compares the total with the
 * limit. The flags it writes back stop later calls from repeating a warning.
 */
package com.dallelin.app.util

import android.content.Context
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.notifications.NotificationHelper

object BudgetChecker {

    suspend fun checkAfterSave(context: Context, category: String) {
        if (!SettingsManager.isBudgetCapsEnabled(context)) return

        val db = AppDatabase.getInstance(context)
        val budget = db.budgetDao().getForCategory(category) ?: return

        val currentMonthKey = SummaryCalculator.currentMonthKey()
        // If the stored warning state belongs to another month, reset its warning flags so
        // last month's warnings don't suppress this month's.
        val freshBudget = if (budget.warningMonthKey != currentMonthKey) {
            db.budgetDao().setWarningState(category, false, false, currentMonthKey)
            budget.copy(warnedAt80 = false, warnedAtOver = false, warningMonthKey = currentMonthKey)
        } else budget

        val transactions = db.transactionDao().getAllOnceSnapshot()
        val spent = SummaryCalculator.currentMonthSpendByCategory(transactions)[category] ?: 0.0
        // A zero or negative limit returns with no warning and no division, but the month reset
        // above is already stored.
        if (budget.monthlyLimit <= 0) return
        val ratio = spent / budget.monthlyLimit

        when {
            // With a limit of 1000, spending 850 gives 0.85 and the 80% warning. Spending 1200
            // gives the over warning, which also sets the 80% flag, so that warning is skipped
            // later.
            ratio >= 1.0 && !freshBudget.warnedAtOver -> {
                NotificationHelper.showBudgetWarning(context, category, spent, budget.monthlyLimit, isOver = true)
                db.budgetDao().setWarningState(category, true, true, currentMonthKey)
            }
            ratio >= 0.8 && !freshBudget.warnedAt80 -> {
                NotificationHelper.showBudgetWarning(context, category, spent, budget.monthlyLimit, isOver = false)
                db.budgetDao().setWarningState(category, true, freshBudget.warnedAtOver, currentMonthKey)
            }
        }
    }
}
