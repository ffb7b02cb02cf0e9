/*
 * Builds and posts the app's notifications on three channels: ongoing reminders to describe a
 * transaction, budget warnings and recurring-payment reminders, plus a summary after a full SMS
 * history import. The builders name channel ids that createChannel registers, so the channels have
 * to exist before anything is posted. Each kind derives its notification id from its own key
 * range. One transaction, category or description therefore maps to one notification, which a
 * later post replaces and cancel removes. A reminder opens DescribeActivity when tapped and
 * carries an Ignore action handled by IgnoreTransactionReceiver.
 */
package com.dallelin.app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dallelin.app.R
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.ui.DescribeActivity
import com.dallelin.app.ui.theme.ReminderRedAccent
import com.dallelin.app.util.SettingsManager

object NotificationHelper {

    const val CHANNEL_ID = "pending_description"
    const val BUDGET_CHANNEL_ID = "budget_warnings"
    const val CYCLE_CHANNEL_ID = "cycle_reminders"

    /** Mirrors ReminderRedAccent as a packed ARGB int, which is what
     *  NotificationChannel.setLightColor() needs (it can't take a Compose
     *  Color directly). Computed lazily. */
    private val reminderAccentArgb: Int by lazy {
        // Each Compose channel is a float from 0 to 1, scaled to the 0-255 range that argb
        // expects; for example, an alpha of 1.0 becomes 255.
        android.graphics.Color.argb(
            (ReminderRedAccent.alpha * 255).toInt(),
            (ReminderRedAccent.red * 255).toInt(),
            (ReminderRedAccent.green * 255).toInt(),
            (ReminderRedAccent.blue * 255).toInt()
        )
    }

    /**
     * The reminder channel uses high importance, while budget and cycle use default importance.
     * Once a channel exists, the user controls its importance in system settings, so changing the
     * values here does not alter channels already created.
     */
    fun createChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Undescribed transactions",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Reminds you to add a description to a money transaction until you do"
            enableLights(true)
            lightColor = reminderAccentArgb
        }
        val budgetChannel = NotificationChannel(
            BUDGET_CHANNEL_ID,
            "Budget warnings",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Tells you when a category is approaching or over its monthly budget cap"
        }
        val cycleChannel = NotificationChannel(
            CYCLE_CHANNEL_ID,
            "Upcoming recurring payments",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Reminds you a few days before a detected recurring payment (like a subscription) is due again"
        }
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
        manager.createNotificationChannel(budgetChannel)
        manager.createNotificationChannel(cycleChannel)
    }

    // Stable id per transaction so each transaction gets its own notification
    // and we can cancel it specifically once described.
    private fun notificationIdFor(transactionId: Long): Int = (transactionId % Int.MAX_VALUE).toInt()

    /**
     * @param bypassHibernateCheck skips the hibernation check — normal callers
     *   should leave this false so a hibernated user doesn't get new reminders.
     */
    suspend fun showPendingDescriptionNotification(
        context: Context,
        transaction: TransactionEntity,
        bypassHibernateCheck: Boolean = false
    ) {
        // The check runs first, so nothing is built or posted while hibernating unless the caller
        // opts out.
        if (!bypassHibernateCheck && SettingsManager.isHibernating(context)) return
        val openIntent = Intent(context, DescribeActivity::class.java).apply {
            putExtra(DescribeActivity.EXTRA_TRANSACTION_ID, transaction.id)
            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
            // clears activities above an existing DescribeActivity instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // The request code is the transaction's notification id, so each transaction gets its own
        // PendingIntent. With one shared code, UPDATE_CURRENT would overwrite the extras, and
        // every reminder would open the latest transaction.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationIdFor(transaction.id),
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Any direction other than "in" is shown as "Paid".
        val verb = if (transaction.direction == "in") "Received" else "Paid"
        // For example, an outgoing amount of 1500.0 gives "Paid Ksh 1500.00 — needs a
        // description!".
        val title = "$verb Ksh %.2f — needs a description!".format(transaction.amount)
        val text = "With ${transaction.counterparty}. Tap to record what this was for. Already described this one, or don't need to track it? Tap Ignore below."

        // Lets the user clear the reminder without opening the app or
        // writing a description.
        val ignoreIntent = Intent(context, IgnoreTransactionReceiver::class.java).apply {
            putExtra(IgnoreTransactionReceiver.EXTRA_TRANSACTION_ID, transaction.id)
            putExtra(IgnoreTransactionReceiver.EXTRA_NOTIFICATION_ID, notificationIdFor(transaction.id))
        }
        // This uses the same request code as the content intent without clashing, because activity
        // and broadcast PendingIntents are matched as separate types.
        val ignorePendingIntent = PendingIntent.getBroadcast(
            context,
            notificationIdFor(transaction.id),
            ignoreIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // The notification is ongoing and not auto-cancelled, so it stays until cancel(), the
        // Ignore action, or a later post with the same id.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(false)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            // Tints the small icon with the app's accent color.
            .setColor(reminderAccentArgb)
            // Deliberately not a colorized notification.
            .setColorized(false)
            .addAction(0, "Ignore", ignorePendingIntent)
            .build()

        // Posting again for the same transaction replaces this notification instead of adding a
        // second one.
        NotificationManagerCompat.from(context).notify(notificationIdFor(transaction.id), notification)
    }

    /**
     * This uses the same id mapping as the post, so it removes only that transaction's reminder;
     * if none is showing, nothing happens.
     */
    fun cancel(context: Context, transactionId: Long) {
        NotificationManagerCompat.from(context).cancel(notificationIdFor(transactionId))
    }

    /**
     * String hashCode can be negative, so the id falls between 899,000,001 and 900,999,999. Each
     * category keeps one warning, which is updated in place.
     */
    private fun budgetNotificationIdFor(category: String): Int =
        900_000_000 + (category.hashCode() % 1_000_000)

    fun showBudgetWarning(
        context: Context,
        category: String,
        spent: Double,
        limit: Double,
        isOver: Boolean
    ) {
        // isOver only chooses the title; the text is the same in both cases.
        val title = if (isOver) "Over budget: $category" else "Approaching budget: $category"
        // For example, spent 4200, limit 5000 and category Food give "Ksh 4200.00 of your Ksh
        // 5000.00 monthly limit for Food".
        val text = "Ksh %.2f of your Ksh %.2f monthly limit for $category".format(spent, limit)

        val notification = NotificationCompat.Builder(context, BUDGET_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        NotificationManagerCompat.from(context)
            .notify(budgetNotificationIdFor(category), notification)
    }

    /** Summarizes a full-history import once it finishes. Uses a fixed
     *  notification ID so a second scan replaces the previous summary
     *  rather than stacking another one on top. */
    private const val FULL_HISTORY_NOTIFICATION_ID = 700_000_001

    /**
     * This posts on the reminder channel rather than its own, so it takes that channel's
     * importance and user settings.
     */
    fun showFullHistoryImportSummary(
        context: Context,
        imported: Int,
        scanned: Int
    ) {
        // One import gives "transaction" and three give "transactions". Zero imports switch both
        // the title and the text to the nothing-new wording.
        val title = if (imported > 0) {
            "Imported $imported transaction${if (imported == 1) "" else "s"} from your SMS history!"
        } else {
            "SMS history scan complete!"
        }
        val text = if (imported > 0) {
            "Found and added $imported money-related message${if (imported != 1) "s" else ""} out of $scanned scanned. Tap to review them."
        } else {
            "Scanned $scanned messages — nothing new to add."
        }

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        NotificationManagerCompat.from(context)
            .notify(FULL_HISTORY_NOTIFICATION_ID, notification)
    }

    /** Notification ID is offset to keep it apart from transaction-reminder IDs. */
    fun showCycleReminder(context: Context, description: String, daysUntil: Long, averageAmount: Double) {
        // A daysUntil of 0 or less reads "any day now", 1 reads "tomorrow", and 5 reads "in about
        // 5 days".
        val title = "$description due ${
            when {
                daysUntil <= 0 -> "any day now"
                daysUntil == 1L -> "tomorrow"
                else -> "in about $daysUntil days"
            }
        }"
        val text = "Based on your history, this usually runs about Ksh %.2f.".format(averageAmount)

        val notification = NotificationCompat.Builder(context, CYCLE_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        // Using the same hashing as budget warnings, ids fall between 749,000,001 and 750,999,999,
        // one per description, clear of the summary's fixed id.
        NotificationManagerCompat.from(context)
            .notify(750_000_000 + (description.hashCode() % 1_000_000), notification)
    }
}
