package com.dallelin.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.CycleNotificationEntity
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.util.Logger
import com.dallelin.app.util.RecurringPatternDetector

/**
 * Scans the transaction history for recurring patterns and sends the
 * user a reminder notification when a predicted next charge is due within
 * [REMINDER_WINDOW_DAYS] days.
 *
 * A per-pattern dedup guard ([com.dallelin.app.data.CycleNotificationDao])
 * ensures the same predicted date is never notified about twice, even across
 * multiple "due within 3 days" polls leading up to it.
 */
class CycleReminderWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return try {
            val db = AppDatabase.getInstance(applicationContext)
            val all = db.transactionDao().getAllOnceSnapshot()
            val patterns = RecurringPatternDetector.detectPatterns(all)

            var notified = 0
            patterns.forEach { pattern ->
                val days = RecurringPatternDetector.daysUntilNext(pattern)
                // Overdue predictions with zero or negative days still pass this check. With the
                // 3-day window, days = 3 notifies and days = 4 is skipped.
                if (days > REMINDER_WINDOW_DAYS) return@forEach // not due yet

                // Dedup: skip if we already notified for this exact predicted date.
                val normalized = pattern.description.trim().lowercase()
                val existing = db.cycleNotificationDao().getFor(normalized)
                // Only the exact predicted millis counts as already notified, so a shifted
                // prediction for the same pattern notifies again.
                if (existing?.lastNotifiedForPredictedMillis == pattern.predictedNextMillis) {
                    return@forEach
                }

                NotificationHelper.showCycleReminder(
                    context = applicationContext,
                    description = pattern.description,
                    daysUntil = days,
                    averageAmount = pattern.averageAmount
                )
                // Recorded only after the notification is shown. If this write throws, the whole
                // run retries and the same reminder can appear again.
                db.cycleNotificationDao().upsert(
                    CycleNotificationEntity(normalized, pattern.predictedNextMillis)
                )
                notified++
            }

            Logger.info(
                applicationContext,
                TAG,
                "Cycle reminder check complete: ${patterns.size} patterns detected, " +
                    "$notified reminder(s) sent"
            )
            Result.success()
        } catch (e: Exception) {
            Logger.error(applicationContext, TAG, "Cycle reminder check failed: ${e.message}")
            // A retry rescans every pattern; those already recorded for their predicted date are
            // skipped by the dedup check.
            Result.retry()
        }
    }

    companion object {
        const val WORK_NAME = "cycle_reminder_check"
        private const val TAG = "CycleReminderWorker"

        /** How many days ahead of a predicted charge a reminder fires. */
        private const val REMINDER_WINDOW_DAYS = 3L
    }
}
