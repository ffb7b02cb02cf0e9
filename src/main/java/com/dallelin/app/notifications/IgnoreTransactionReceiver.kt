/*
 * Lets the user dismiss a reminder from its Ignore action without opening the app. It reads the
 * transaction and notification ids from the broadcast, marks the transaction ignored in the
 * database on an IO coroutine, and then cancels the notification.
 */
package com.dallelin.app.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.dallelin.app.data.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles tapping the "Ignore" action on a "needs a description" notification:
 * marks the transaction as ignored and dismisses its notification.
 */
class IgnoreTransactionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val transactionId = intent.getLongExtra(EXTRA_TRANSACTION_ID, -1L)
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        // Without a transaction id there is nothing to mark. A missing notification id only skips
        // the cancel step below.
        if (transactionId == -1L) return

        // goAsync lets the work outlive onReceive. The returned result must be finished once, and
        // the finally block does this even if the database call throws.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The transaction is marked before the notification is cancelled, so if this call
                // throws, the notification stays in place.
                AppDatabase.getInstance(context).transactionDao().markIgnored(transactionId)
                if (notificationId != -1) {
                    NotificationManagerCompat.from(context).cancel(notificationId)
                }
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        /**
         * These keys must match the extras NotificationHelper puts on the ignore intent.
         */
        const val EXTRA_TRANSACTION_ID = "transaction_id"
        const val EXTRA_NOTIFICATION_ID = "notification_id"
    }
}
