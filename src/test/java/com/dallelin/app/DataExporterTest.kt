/*
 * These tests cover DataExporter's JSON export and restore, its spreadsheet export, its handling
 * of bad input, and the file BackupWorker writes. Before each test the database file is deleted
 * and refilled with three transactions (one plain, one pending, one ignored), one budget and one
 * loan, so every restore and count starts from the same rows. Comparisons go through allTx, which
 * ignores row ids, because a restore into an empty database assigns new ones.
 */
package com.dallelin.app

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.BudgetEntity
import com.dallelin.app.data.LoanEntity
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.util.DataExporter
import com.dallelin.app.work.BackupWorker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipInputStream

/**
 * The plain Application is used instead of the app's own class, so the app's start-up code does
 * not run in these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataExporterTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, so after emptyDb the next use opens a fresh instance.
     */
    private val db get() = AppDatabase.getInstance(ctx)

    /** Closes the singleton and deletes its file, so the next getInstance opens an empty database. */
    private fun emptyDb() = AppDatabase::class.java.getDeclaredField("instance").run {
        isAccessible = true; (get(null) as AppDatabase?)?.close(); set(null, null); ctx.deleteDatabase("rt_flowtrack.db")
    }

    /**
     * Amounts over 100 become incoming: SHOP at 250.0 is "in", while PENDING at 40.0 and SPAM at
     * 5.0 are "out". Pending rows have no balance or description. The other rows carry a
     * description containing &, < and >, which the spreadsheet test expects to be escaped.
     */
    private fun tx(party: String, amount: Double, ts: Long, pending: Boolean = false, ignored: Boolean = false) = TransactionEntity(
        direction = if (amount > 100) "in" else "out", category = "Other", amount = amount, counterparty = party,
        counterpartyPhone = null, balanceAfter = if (pending) null else 900.5, rawMessage = "sms $party", smsTimestamp = ts,
        description = if (pending) null else "note & <x>", described = !pending, isPending = pending, fromClipboard = pending, ignored = ignored, simSlot = 1,
    )

    /**
     * Merges three queries so a row is counted whichever of them returns it, then drops duplicates
     * by id. It zeroes each id and sorts by timestamp so that two snapshots compare equal.
     */
    private suspend fun allTx() = db.transactionDao().run { getAllOnceSnapshot() + getPendingOnce() + getIgnored().first() }
        .distinctBy { it.id }.map { it.copy(id = 0) }.sortedBy { it.smsTimestamp }

    @Before fun setUp(): Unit = runBlocking {
        emptyDb()
        listOf(tx("SHOP", 250.0, 1000), tx("PENDING", 40.0, 2000, pending = true), tx("SPAM", 5.0, 3000, ignored = true))
            .forEach { db.transactionDao().insert(it) }
        db.budgetDao().upsert(BudgetEntity("Other", 5000.0))
        db.loanDao().insert(LoanEntity(lenderName = "Bank", totalAmount = 100.0, remainingBalance = 60.0, dueDate = null, createdAt = 5))
    }

    @Test fun exportThenRestoreGivesSameEntriesAndSecondRestoreSkipsAll(): Unit = runBlocking {
        val before = allTx()
        val json = DataExporter.buildExportJson(ctx)
        emptyDb()
        val first = DataExporter.restoreFromJson(ctx, json)
        // Restoring into the emptied database imports all three transactions, including the
        // pending and the ignored one.
        assertEquals(3, first.transactionsImported)
        assertEquals(1, first.budgetsImported)
        assertTrue(first.errors.isEmpty())
        assertEquals(before, allTx())
        assertEquals(5000.0, db.budgetDao().getForCategory("Other")!!.monthlyLimit, 0.0)

        // Restoring the same JSON again finds a stored match for every transaction and skips it,
        // and the single loan is still the only active one.
        val again = DataExporter.restoreFromJson(ctx, json)
        assertEquals(0, again.transactionsImported)
        assertEquals(3, again.transactionsSkippedAsDuplicate)
        assertEquals(before, allTx())
        assertEquals(1, db.loanDao().getActiveLoans().first().size)
    }

    @Test fun xlsxIsAZipWorkbookWithTheAmounts(): Unit = runBlocking {
        val parts = mutableMapOf<String, String>()
        ZipInputStream(DataExporter.buildExportXlsx(ctx).inputStream()).use { zip ->
            while (true) { val e = zip.nextEntry ?: break; parts[e.name] = zip.readBytes().decodeToString() }
        }
        // These are the four package parts a workbook needs besides the sheet itself.
        assertTrue(parts.keys.containsAll(listOf("[Content_Types].xml", "_rels/.rels", "xl/workbook.xml", "xl/_rels/workbook.xml.rels")))
        val sheet = parts.getValue("xl/worksheets/sheet1.xml")
        assertTrue(sheet, "<v>250.0</v>" in sheet && "SHOP" in sheet && "note &amp; &lt;x&gt;" in sheet)
    }

    @Test fun malformedFileGivesErrorsNotException(): Unit = runBlocking {
        val bad = DataExporter.restoreFromJson(ctx, "this is not { json")
        assertEquals(0, bad.transactionsImported)
        assertTrue(bad.errors.isNotEmpty())
        // A row holding only an amount is rejected as one error, without failing the whole
        // restore.
        val badRow = DataExporter.restoreFromJson(ctx, """{"transactions":[{"amount":1}]}""")
        assertEquals(0, badRow.transactionsImported)
        assertEquals(1, badRow.errors.size)
    }

    @Test fun backupWorkerWritesItsFile(): Unit = runBlocking {
        val result = TestListenableWorkerBuilder<BackupWorker>(ctx).build().doWork()
        assertTrue(result is ListenableWorker.Result.Success)
        val text = File(ctx.filesDir, "backups/doh-sasa-backup.json").readText()
        assertTrue("sms SHOP" in text && "\"budgets\"" in text)
    }
}
