/*
 * Posts one low-priority feedback prompt notification, and tapping it opens a fixed chat link in
 * an external app. Any exception while building or posting the notification is logged and becomes
 * a retry. The worker sets no period itself, so how often the prompt appears depends on how work
 * under WORK_NAME is enqueued.
 */
package com.dallelin.app.work

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dallelin.app.R
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.util.Logger

/**
 * Shows a monthly "how's Doh-Sasa working for you?" prompt.
 *
 * Tapping the notification opens a WhatsApp chat for sending feedback.
 */
class FeedbackReminderWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    /**
     * FEEDBACK_NOTIFICATION_ID is also the PendingIntent request code, so with FLAG_UPDATE_CURRENT
     * each run updates the same intent. FLAG_IMMUTABLE prevents the receiving app from altering
     * it.
     */
    override suspend fun doWork(): Result {
        return try {
            // Posts to the NotificationHelper.CHANNEL_ID channel, which must already exist on Android 8+
            // or the notification is not shown.
            val notification = NotificationCompat.Builder(applicationContext, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("How's Doh-Sasa working for you?")
                .setContentText("Tap to send quick feedback on WhatsApp — takes a minute, genuinely read.")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true)
                .setContentIntent(
                    PendingIntent.getActivity(
                        applicationContext,
                        FEEDBACK_NOTIFICATION_ID,
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000"))
                            .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK },
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .build()
            // Reusing the fixed ID means a new prompt replaces an older unread one instead of
            // stacking beside it.
            NotificationManagerCompat.from(applicationContext).notify(FEEDBACK_NOTIFICATION_ID, notification)
            Logger.info(applicationContext, TAG, "Monthly feedback prompt shown")
            Result.success()
        } catch (e: Exception) {
            Logger.error(applicationContext, TAG, "Feedback reminder worker failed: ${e.message}")
            // A retried run can still show the prompt later, under the scheduler's backoff.
            Result.retry()
        }
    }

    companion object {
        const val WORK_NAME = "monthly_feedback_reminder"
        private const val FEEDBACK_NOTIFICATION_ID = 800_000_001
        private const val TAG = "FeedbackReminderWorker"
    }
}
