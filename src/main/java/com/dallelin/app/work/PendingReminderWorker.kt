/*
 * Reads the pending entries once, drops those flagged ignored, posts a description notification
 * for each, and logs how many were left. Any exception during the read or the posting is logged
 * and answered with Result.retry(), so WorkManager runs the job again later. An empty list still
 * ends in success.
 */
package com.dallelin.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.util.Logger

/**
 * Re-posts the "needs a description" notification for every entry still pending and not
 * ignored. NotificationHelper skips posting while hibernating.
 */
class PendingReminderWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return try {
            val pending = AppDatabase.getInstance(applicationContext).transactionDao()
                .getPendingOnce().filter { !it.ignored }
            pending.forEach { NotificationHelper.showPendingDescriptionNotification(applicationContext, it) }
            Logger.info(applicationContext, TAG, "Pending reminder check complete: ${pending.size} entry(ies) pending")
            Result.success()
        } catch (e: Exception) {
            Logger.error(applicationContext, TAG, "Pending reminder check failed: ${e.message}")
            Result.retry()
        }
    }

    companion object {
        /**
         * This is the unique-work name. The start-up test expects exactly one job under it.
         */
        const val WORK_NAME = "pending_description_reminder"
        private const val TAG = "PendingReminderWorker"
    }
}
