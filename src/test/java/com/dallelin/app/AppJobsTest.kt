/*
 * These tests run under Robolectric with the app's own application class, so its start-up has
 * already created the notification channels, an install id and five uniquely named periodic jobs;
 * the first test checks these. The other tests install the crash handler and read its record back
 * from the log table. They also run the cycle and feedback workers directly through
 * TestListenableWorkerBuilder and count the notifications they post. Each test begins by dropping
 * the cached database instance.
 */
package com.dallelin.app

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.util.CrashHandler
import com.dallelin.app.util.InstallIdentity
import com.dallelin.app.util.sampleTx
import com.dallelin.app.work.CycleReminderWorker
import com.dallelin.app.work.FeedbackReminderWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start (DalleLinApp.onCreate) and the two reminder workers it schedules. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    private val app: DalleLinApp = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, so each read returns the notifications the shadow manager has seen so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L

    @Before fun freshDb() = dropDatabaseSingleton()

    @Test fun startMakesChannelsInstallIdAndPeriodicJobs() {
        val manager = app.getSystemService(NotificationManager::class.java)
        listOf(NotificationHelper.CHANNEL_ID, NotificationHelper.BUDGET_CHANNEL_ID, NotificationHelper.CYCLE_CHANNEL_ID)
            .forEach { assertNotNull(it, manager.getNotificationChannel(it)) }
        assertTrue(InstallIdentity.getOrCreateInstallId(app).isNotBlank())
        val work = WorkManager.getInstance(app)
        // Each name must map to exactly one WorkInfo, so the job exists and was not queued twice.
        listOf("pending_description_reminder", "sms_catch_up_scan", "cycle_reminder_check", "local_backup", "monthly_feedback_reminder")
            .forEach { assertEquals(it, 1, work.getWorkInfosForUniqueWork(it).get().size) }
    }

    @Test fun crashIsRecordedAndLoggedOnNextStart() {
        // Clearing the default handler first makes sure the handler read back on the next call is
        // the one CrashHandler.install set.
        Thread.setDefaultUncaughtExceptionHandler(null)
        CrashHandler.install(app)
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        CrashHandler.flushPendingCrashLog(app)
        val dao = AppDatabase.getInstance(app).logDao()
        // The log row may appear after the flush returns, so this polls every 20 ms for up to five
        // seconds before the final check.
        val deadline = System.currentTimeMillis() + 5000
        while (runBlocking { dao.getAllOnce() }.none { "boom" in it.message } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(runBlocking { dao.getAllOnce() }.any { "App crashed last session" in it.message && "boom" in it.message })
    }

    @Test fun recurringPaymentDueSoonIsRemindedOncePerPredictedDate() {
        val now = System.currentTimeMillis()
        val dao = AppDatabase.getInstance(app).transactionDao()
        // These are three rent payments 30 days apart, the latest 29 days ago, so the next one
        // falls about a day from now.
        runBlocking { listOf(89L, 59L, 29L).forEach { dao.insert(sampleTx("out", 1500.0, "Rent", ts = now - it * day, description = "Rent")) } }
        // The worker runs twice but only one notification is expected, so the second run must not
        // remind again for the same predicted date.
        repeat(2) { assertEquals(ListenableWorker.Result.success(), runBlocking { TestListenableWorkerBuilder<CycleReminderWorker>(app).build().doWork() }) }
        assertEquals(1, notifications.size)
        assertTrue(notifications.single().extras.toString().contains("Rent"))
    }

    @Test fun feedbackPromptIsPosted() {
        assertEquals(ListenableWorker.Result.success(), runBlocking { TestListenableWorkerBuilder<FeedbackReminderWorker>(app).build().doWork() })
        assertEquals("How's Doh-Sasa working for you?", notifications.single().extras.getString("android.title"))
    }
}
