/*
 * These tests run the cash entry, manual entry and share screens end to end under Robolectric.
 * Screens are launched through ActivityScenario and kept in a list so @After can close them.
 * waitSaved waits for the expected row count, read from the snapshot and pending queries together,
 * and then for the saving screen to finish. The camera test answers the capture intent by writing
 * bytes to the Uri the screen supplied. The share tests build ShareEntryActivity directly and poll
 * for the screen it starts next.
 */
package com.dallelin.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.ui.CashEntryActivity
import com.dallelin.app.ui.DescribeActivity
import com.dallelin.app.ui.ManualEntryActivity
import com.dallelin.app.ui.ShareEntryActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The app is expected to recognise this shared message. The share test checks it is stored
 * pending, with amount 250.0 and this exact text as rawMessage.
 */
private const val SHARED_SMS = "QAB1CD2EF3 Confirmed. Ksh250.00 paid to NAIVAS WESTLANDS. on 21/1/24 at 12:34 PM. New M-PESA balance is Ksh1,000.00."

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class EntryScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, so after the singleton is dropped the next call opens a fresh database.
     */
    private val dao get() = AppDatabase.getInstance(ctx).transactionDao()
    private fun saved(): List<TransactionEntity> = runBlocking { dao.getAllOnceSnapshot() + dao.getPendingOnce() }

    /** Drops the singleton (not closed: the app's logger may still be writing to it) so each test opens its own database. */
    @Before fun freshDb() = dropDatabaseSingleton()

    private val scenarios = mutableListOf<ActivityScenario<Activity>>()

    private fun launch(intent: Intent): Activity {
        var activity: Activity? = null
        // onActivity runs the block on the main thread before returning, so the activity is
        // already set when it is read below.
        ActivityScenario.launch<Activity>(intent).also { scenarios += it }.onActivity { activity = it }
        return activity!!
    }

    /** Destroys this test's screens, so none is left half-finished for the next test's idle check. */
    @After fun closeScreens() = scenarios.forEach { it.close() }

    /** Until n rows are stored and the saving screen has finished. */
    private fun waitSaved(activity: Activity, n: Int) {
        // The test waits for the rows first and then for the finish, because the count can be
        // reached before the screen has closed itself.
        rule.waitUntil(5_000) { saved().size == n }
        rule.waitUntil(5_000) { activity.isFinishing }
    }

    @Test fun cashEntryRefusesEmptyAmountAndSavesOutgoing() {
        val activity = launch(Intent(ctx, CashEntryActivity::class.java))
        // Save is disabled while the amount is empty, so this click stores nothing; the later
        // count of one confirms that.
        rule.onNodeWithText("Save").assertIsNotEnabled().performClick()
        rule.onNodeWithText("Amount (KSH)").performTextInput("150")
        rule.onNodeWithText("Transport / Fuel").performClick()
        rule.onNodeWithText("Note").performTextInput("Matatu")
        rule.onNodeWithText("Save").performClick()
        waitSaved(activity, 1)
        val row = saved().single()
        assertEquals(listOf("out", "Transport / Fuel", "Matatu"), listOf(row.direction, row.category, row.description))
        // Cash entries are stored flagged as manual and not pending, with the typed amount.
        assertTrue(row.manualEntry && !row.isPending && row.amount == 150.0)
    }

    /**
     * Camera, answered by a stand-in camera that writes its photo where the app asked; then Save copies it into the
     * app's files. The second round recreates the screen while the camera is open, as rotation does.
     */
    @Test fun cashEntryKeepsCameraReceiptCopy() {
        // Round 0 delivers the camera result to the same screen, and round 1 recreates the screen
        // first.
        for ((round, recreate) in listOf(false, true).withIndex()) {
            var activity = launch(Intent(ctx, CashEntryActivity::class.java))
            rule.onNodeWithText("Camera").performClick()
            // This is the capture intent the screen asked to start for a result. No camera runs;
            // the test answers it.
            val capture = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
            val output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // The bytes differ by round so each round's copy can be told apart.
            ctx.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, round.toByte())) }
            // The result goes to the recreated screen's registry under the original request code,
            // as it would after a configuration change.
            if (recreate) scenarios.last().recreate().onActivity {
                activity = it
                (it as ComponentActivity).activityResultRegistry.dispatchResult(capture.requestCode, Activity.RESULT_OK, null)
            } else shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
            // The amounts 80 and 81 identify each round's row.
            rule.onNodeWithText("Amount (KSH)").performTextInput("${80 + round}")
            rule.onNodeWithText("Save").performClick()
            // The count is round + 1 because the first round's row stays in the database during
            // the second.
            waitSaved(activity, round + 1)
            val copy = File(saved().single { it.amount == 80.0 + round }.receiptPhotoUri!!)
            // The stored path points into filesDir/receipts and its bytes match, so the photo was
            // copied rather than kept as the camera Uri.
            assertEquals(File(ctx.filesDir, "receipts"), copy.parentFile)
            assertArrayEquals(byteArrayOf(1, 2, round.toByte()), copy.readBytes())
            scenarios.last().close()
        }
    }

    @Test fun cashEntrySavesIncoming() {
        val activity = launch(Intent(ctx, CashEntryActivity::class.java))
        rule.onNodeWithText("Money in").performClick()
        rule.onNodeWithText("Amount (KSH)").performTextInput("2000")
        rule.onNodeWithText("More categories…").performClick()
        rule.onNodeWithText("Groceries / Shopping").performClick()
        // Groceries is picked first and Cash Received after it, and the saved category is the last
        // pick.
        rule.onNodeWithText("Cash Received").performClick()
        rule.onNodeWithText("Note").performTextInput("Sold chairs")
        rule.onNodeWithText("Save").performClick()
        waitSaved(activity, 1)
        val row = saved().single()
        assertEquals(listOf("in", "Cash Received", "Sold chairs"), listOf(row.direction, row.category, row.description))
    }

    @Test fun manualEntryStartsWithDirectionAndShowsPrefilledText() {
        // The direction extra is upper case, yet the stored direction is the lower-case "in".
        val activity = launch(Intent(ctx, ManualEntryActivity::class.java)
            .putExtra(ManualEntryActivity.EXTRA_DIRECTION, "IN")
            .putExtra(ManualEntryActivity.EXTRA_PREFILL_RAW_TEXT, "Got 300 from Wanjiku"))
        rule.onNodeWithText("Got 300 from Wanjiku").assertExists()
        rule.onNodeWithText("Amount (KSH)").performTextInput("300")
        rule.onNodeWithText("Received from").performTextInput("Wanjiku")
        rule.onNodeWithText("Save").performClick()
        waitSaved(activity, 1)
        val row = saved().single()
        assertEquals("in", row.direction)
        assertEquals("Wanjiku", row.counterparty)
        // The prefilled text is kept as the row's raw message.
        assertEquals("Got 300 from Wanjiku", row.rawMessage)
        assertEquals(300.0, row.amount, 0.0)
    }

    private fun share(text: String): Intent {
        // The screen is built and resumed with Robolectric rather than ActivityScenario, so it is
        // not in scenarios and closeScreens does not close it.
        val activity = Robolectric.buildActivity(ShareEntryActivity::class.java,
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).setup().get()
        val end = System.currentTimeMillis() + 5000
        // Polls for up to five seconds, running the main looper 20 ms at a time, and returns the
        // first activity the share screen starts. check throws if nothing starts.
        while (true) {
            shadowOf(activity).peekNextStartedActivity()?.let { return it }
            check(System.currentTimeMillis() < end) { "nothing started" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10)
        }
    }

    @Test fun sharedRecognisedMessageIsSavedPendingAndOpensDescribe() {
        val next = share(SHARED_SMS)
        val row = runBlocking { dao.getPendingOnce() }.single()
        assertEquals(SHARED_SMS, row.rawMessage)
        assertEquals(250.0, row.amount, 0.0)
        // Shared entries are stored with fromClipboard set.
        assertTrue(row.fromClipboard)
        assertEquals(DescribeActivity::class.java.name, next.component!!.className)
        // The describe screen is opened on the new row's id.
        assertEquals(row.id, next.getLongExtra(DescribeActivity.EXTRA_TRANSACTION_ID, -1))
    }

    @Test fun sharedUnrecognisedTextOpensManualEntryPrefilled() {
        val next = share("Lent Otieno 500 bob")
        assertEquals(ManualEntryActivity::class.java.name, next.component!!.className)
        assertEquals("Lent Otieno 500 bob", next.getStringExtra(ManualEntryActivity.EXTRA_PREFILL_RAW_TEXT))
        // Unrecognised text is handed to manual entry without storing anything.
        assertTrue(saved().isEmpty())
    }
}
