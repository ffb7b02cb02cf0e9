/*
 * Exercises SMS intake under Robolectric: a broadcast to SmsReceiver, SmsCatchUpWorker reading a
 * fake inbox provider, PendingReminderWorker, the notification's first action and the hibernate
 * toggle. Before each test, setUp closes and clears the database singleton, creates the
 * notification channel and turns hibernate off. Each test then checks the DAO and the shadow
 * NotificationManager to confirm that an entry is saved once and notified once. Tests that send a
 * broadcast poll with waitFor, because the saved row and the notification are not assumed to exist
 * when sendBroadcast returns.
 */
package com.dallelin.app

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.Telephony
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.sms.SmsReceiver
import com.dallelin.app.ui.HibernateToggled
import com.dallelin.app.util.SettingsManager
import com.dallelin.app.work.PendingReminderWorker
import com.dallelin.app.work.SmsCatchUpWorker
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Instant

/**
 * Shared message body. The tests expect it to parse as an outgoing Ksh 250.00 payment in
 * "Groceries / Shopping". The broadcast splits it into 70-character PDUs, and both fake inboxes
 * return it.
 */
const val MPESA_SMS = "QAB1CD2EF3 Confirmed. Ksh250.00 paid to NAIVAS WESTLANDS. on 21/1/24 at 12:34 PM. New M-PESA balance is Ksh1,000.00."

/** The phone's SMS inbox: by default one parseable M-Pesa message and one financial-looking one no rule reads.
 *  The dates are fixed when the inbox is made, as a real inbox's are, so a second scan sees the same rows. */
open class FakeSmsProvider(
    private val inbox: List<Pair<String, Long>> = System.currentTimeMillis().let { now ->
        listOf(MPESA_SMS to now - 1000, "Your Ksh statement for January is ready" to now - 2000)
    }
) : ContentProvider() {
    override fun onCreate() = true
    // Ignores the selection, arguments and sort order, so a scan with any filter gets every inbox
    // row. Columns are filled by projection name: body and date come from the pair, and any other
    // requested column gets -1. A null projection fails at projection!!.
    override fun query(uri: Uri, projection: Array<String>?, sel: String?, args: Array<String>?, sort: String?): Cursor {
        return MatrixCursor(projection).apply {
            inbox.forEach { (body, date) ->
                addRow(projection!!.map { when (it) { Telephony.Sms.BODY -> body; Telephony.Sms.DATE -> date; else -> -1 } })
            }
        }
    }
    override fun getType(uri: Uri): String? = null
    // The write methods do nothing and return null or 0, so the inbox cannot change between scans.
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
}

/** The inbox after SmsReceiver took MPESA_SMS: the phone received it three seconds after it was sent. */
class ReceivedSmsProvider : FakeSmsProvider(listOf(MPESA_SMS to Instant.parse("2024-01-21T12:34:59Z").toEpochMilli()))

/**
 * The plain Application replaces any Application class the manifest declares, so only what each
 * test calls gets set up.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmsIntakeTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * These are getters rather than stored values, so each access after setUp cleared the
     * singleton goes back through AppDatabase.getInstance.
     */
    private val db get() = AppDatabase.getInstance(ctx)
    private val dao get() = db.transactionDao()
    /**
     * size() counts the notifications currently posted; cancellation lowers it.
     */
    private val notes get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        // A fresh database per test: the singleton would otherwise carry rows over.
        AppDatabase::class.java.getDeclaredField("instance").run {
            // The field is static, hence get(null). Closing before nulling keeps the old database
            // from staying open behind the new instance.
            isAccessible = true; (get(null) as AppDatabase?)?.close(); set(null, null)
        }
        NotificationHelper.createChannel(ctx)
        // Hibernate must be off for reminders to post; hibernateBlocksRemindersUntilTurnedOff
        // shows they are held back while it is on.
        runBlocking { SettingsManager.setHibernate(ctx, false) }
    }

    /**
     * Polls the condition for up to five seconds. Between checks it idles the main looper and
     * sleeps 20 ms so background work can advance; on timeout, check throws IllegalStateException
     * "timed out".
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    /** Addressed to the manifest's SmsReceiver, as the permission-guarded system broadcast reaches it.
     *  SMS-DELIVER PDUs (UCS-2, sender +254700000000, sent 2024-01-21 12:34:56), 70 chars each. */
    private fun smsIntent() = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).setClass(ctx, SmsReceiver::class.java)
        .putExtra("format", "3gpp")
        .putExtra("pdus", MPESA_SMS.chunked(70).map { part ->
            val ud = part.toByteArray(Charsets.UTF_16BE)
            "00040C91527400000000000842101221436500".chunked(2).map { it.toInt(16).toByte() }.toByteArray() +
                ud.size.toByte() + ud
        }.toTypedArray<Any>())

    /**
     * Builds a pending outgoing 10.0 entry. Its rawMessage and smsTimestamp both come from ts, so
     * different ts values give distinct rows; pending and ignored decide whether the reminder
     * worker should pick it.
     */
    private fun entry(ts: Long, pending: Boolean = true, ignored: Boolean = false) = TransactionEntity(
        direction = "out", category = "Other", amount = 10.0, counterparty = "SHOP", counterpartyPhone = null,
        balanceAfter = null, rawMessage = "sms $ts", smsTimestamp = ts, isPending = pending, ignored = ignored
    )

    @Test
    fun smsBroadcastSavesOnePendingEntryAndNotifiesOnce() {
        ctx.sendBroadcast(smsIntent())
        // The single notification is the signal that the receiver has finished saving.
        waitFor { notes.size() == 1 }
        // single() fails if there is no pending entry or more than one.
        val saved = runBlocking { dao.getPendingOnce() }.single()
        assertEquals(MPESA_SMS, saved.rawMessage)
        assertEquals(250.0, saved.amount, 0.0)
        assertEquals("Groceries / Shopping", saved.category)
        assertTrue(notes.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TITLE)!!.contains("needs a description"))

        ctx.sendBroadcast(smsIntent())
        // The repeated broadcast posts nothing new to wait on, so the test waits for the
        // "Duplicate SMS" log line and then checks that the pending count is still 1.
        waitFor { runBlocking { db.logDao().getAllOnce() }.any { "Duplicate SMS" in it.message } }
        assertEquals(1, runBlocking { dao.getPendingOnce() }.size)
    }

    @Test
    fun catchUpScanSavesInboxOnceAndLogsUnparsedOnce(): Unit = runBlocking {
        // Registers the fake under the "sms" authority, the one the Telephony SMS content URI
        // uses, so the worker's inbox query reaches it.
        Robolectric.buildContentProvider(FakeSmsProvider::class.java).create("sms")
        TestListenableWorkerBuilder<SmsCatchUpWorker>(ctx).build().doWork()
        // A full-history scan over the same fixed rows must recognise the saved message and not
        // record the unparsed one again, leaving one entry and one failed-parse row.
        TestListenableWorkerBuilder<SmsCatchUpWorker>(ctx)
            .setInputData(workDataOf(SmsCatchUpWorker.KEY_IS_FULL_HISTORY_SCAN to true)).build().doWork()
        val saved = dao.getPendingOnce().single()
        assertEquals(MPESA_SMS, saved.rawMessage)
        assertEquals("Groceries / Shopping", saved.category)
        assertEquals(1, db.failedParseDao().getAllOnce().size)
        // The quick scan's entry notification and the full-history summary ("nothing new").
        assertEquals(2, notes.size())
    }

    @Test
    fun catchUpScanSkipsMessageTheReceiverSavedUnderItsSentTime(): Unit = runBlocking {
        ctx.sendBroadcast(smsIntent())
        waitFor { notes.size() == 1 }
        // The inbox row's date differs from the saved entry's timestamp, so the scan must still
        // match the two to avoid saving a second entry.
        Robolectric.buildContentProvider(ReceivedSmsProvider::class.java).create("sms")
        TestListenableWorkerBuilder<SmsCatchUpWorker>(ctx)
            .setInputData(workDataOf(SmsCatchUpWorker.KEY_IS_FULL_HISTORY_SCAN to true)).build().doWork()
        assertEquals(1, dao.getPendingOnce().size)
    }

    @Test
    fun pendingReminderRepostsOnlyUnignoredPendingEntries(): Unit = runBlocking {
        // Only this entry is both pending and not ignored. Its row id is also the id of the
        // notification expected below.
        val id = dao.insert(entry(1))
        dao.insert(entry(2, ignored = true))
        dao.insert(entry(3, pending = false))
        TestListenableWorkerBuilder<PendingReminderWorker>(ctx).build().doWork()
        assertEquals(1, notes.size())
        assertTrue(notes.getNotification(id.toInt()) != null)
    }

    @Test
    fun ignoreActionHidesEntryAndCancelsNotification() {
        // insert returns the new row id; copying it onto the entity makes the notification and the
        // later lookup refer to the stored row.
        val e = runBlocking { entry(1).let { it.copy(id = dao.insert(it)) } }
        runBlocking { NotificationHelper.showPendingDescriptionNotification(ctx, e) }
        // Fires the PendingIntent of the notification's first action, which the test treats as the
        // ignore action.
        notes.allNotifications.single().actions[0].actionIntent.send()
        waitFor { notes.size() == 0 }
        // getIgnored is a Flow; first() takes its current emission.
        assertTrue(runBlocking { dao.getIgnored().first() }.any { it.id == e.id })
    }

    @Test
    fun hibernateBlocksRemindersUntilTurnedOff(): Unit = runBlocking {
        dao.insert(entry(1))
        // coroutineScope returns only after any work the toggle launched in this scope has
        // finished, so its notification exists before the assertion.
        coroutineScope { HibernateToggled(this, ctx)(true) }
        // The toggle itself refreshes the first pending reminder, hibernating or not.
        assertEquals(1, notes.size())
        // Clearing the toggle's notification lets the worker's effect be measured on its own: with
        // hibernate on, it posts nothing.
        ctx.getSystemService(NotificationManager::class.java).cancelAll()
        TestListenableWorkerBuilder<PendingReminderWorker>(ctx).build().doWork()
        assertEquals(0, notes.size())
        coroutineScope { HibernateToggled(this, ctx)(false) }
        // Turning hibernate off reposts the one pending reminder.
        assertEquals(1, notes.size())
    }
}
