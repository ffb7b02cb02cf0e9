/*
 * Application entry point that, on each process start, sets up crash handling, the notification
 * channel and the install identifier, then registers the app's recurring background jobs with
 * WorkManager. Each job is enqueued under its worker's unique name with the KEEP policy, so
 * repeated starts leave an already scheduled job and its timing untouched instead of stacking
 * duplicates. The SMS catch-up job is scheduled only when the build flag says SMS auto-detection
 * is available.
 */
package com.dallelin.app

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.util.CrashHandler
import com.dallelin.app.util.InstallIdentity
import com.dallelin.app.util.Logger
import com.dallelin.app.work.BackupWorker
import com.dallelin.app.work.CycleReminderWorker
import com.dallelin.app.work.FeedbackReminderWorker
import com.dallelin.app.work.PendingReminderWorker
import com.dallelin.app.work.SmsCatchUpWorker
import java.util.concurrent.TimeUnit

class DalleLinApp : Application(), Configuration.Provider {
    /** Used when WorkManager was not set up by its startup provider before onCreate (as under Robolectric). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Install the global uncaught-exception handler before anything else.
        CrashHandler.install(this)
        // Called after install, so a crash during the flush is already caught by the new handler.
        CrashHandler.flushPendingCrashLog(this)
        NotificationHelper.createChannel(this)
        // An existing id is reused across launches, and it goes into the startup log line so
        // entries can be tied to this install.
        val installId = InstallIdentity.getOrCreateInstallId(this)
        Logger.info(this, "DalleLinApp", "App process started (install id: $installId)")
        val pendingReminderRequest = PeriodicWorkRequestBuilder<PendingReminderWorker>(6, TimeUnit.HOURS).build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(PendingReminderWorker.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, pendingReminderRequest)

        // Without the flag nothing is enqueued here, and this code does not cancel a catch-up job
        // enqueued earlier.
        if (BuildConfig.SMS_AUTO_DETECT_AVAILABLE) {
            // Fifteen minutes is the shortest interval WorkManager accepts for periodic work.
            val smsCatchUpRequest = PeriodicWorkRequestBuilder<SmsCatchUpWorker>(15, TimeUnit.MINUTES).build()
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(SmsCatchUpWorker.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, smsCatchUpRequest)
        }

        val cycleReminderRequest = PeriodicWorkRequestBuilder<CycleReminderWorker>(1, TimeUnit.DAYS).build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(CycleReminderWorker.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, cycleReminderRequest)
        val backupRequest = PeriodicWorkRequestBuilder<BackupWorker>(1, TimeUnit.DAYS).build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(BackupWorker.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, backupRequest)
        // Periodic feedback reminder check.
        val feedbackReminderRequest = PeriodicWorkRequestBuilder<FeedbackReminderWorker>(30, TimeUnit.DAYS).build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(FeedbackReminderWorker.WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, feedbackReminderRequest)
    }
}
