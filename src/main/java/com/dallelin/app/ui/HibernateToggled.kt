/*
 * Toggle callback that saves the hibernate setting, then shows the notification again for the
 * first pending transaction that is not marked ignored.
 */
package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.util.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HibernateToggled(private val scope: CoroutineScope, private val context: Context) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        scope.launch {
            // The setting is saved first in the same coroutine, so it is stored before the
            // notification refresh runs.
            SettingsManager.setHibernate(context, checked)
            // Immediately refresh the pending notification, hibernating or not: the refresh bypasses
            // the hibernation check.
            val pending = AppDatabase.getInstance(context).transactionDao()
                .getPendingOnce().firstOrNull { !it.ignored }
            // If nothing is pending, or every pending transaction is ignored, no notification is
            // shown.
            if (pending != null) {
                NotificationHelper.showPendingDescriptionNotification(context, pending, true)
            }
        }
    }
}
