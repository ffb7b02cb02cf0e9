package com.dallelin.app.work

import android.content.Context
import android.provider.Telephony

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.FailedParseEntity
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.parser.TransactionParser
import com.dallelin.app.util.Logger
import com.dallelin.app.util.LooksFinancial
import com.dallelin.app.util.SimUtils
import com.dallelin.app.util.SupermarketNames

/**
 * Catch-up scan: reads the SMS inbox directly to backfill any transactions
 * that are not yet stored.
 *
 * Two modes, via WorkManager input data:
 * - Default (no args): fast 48-hour catch-up scan.
 * - `KEY_IS_FULL_HISTORY_SCAN = true`: deep scan of up to ~5 years of
 *   inbox history (or `KEY_LOOKBACK_HOURS` if given). Fires a single summary
 *   notification at the end of the run instead of per-message notifications.
 */
class SmsCatchUpWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val dao = AppDatabase.getInstance(applicationContext).transactionDao()
        var scanned = 0
        var caught = 0

        val isFullHistoryScan = inputData.getBoolean(KEY_IS_FULL_HISTORY_SCAN, false)
        val lookbackHours = if (isFullHistoryScan) {
            // KEY_LOOKBACK_HOURS is read only in full-history mode; the quick scan always uses 48
            // hours.
            inputData.getLong(KEY_LOOKBACK_HOURS, FULL_HISTORY_LOOKBACK_HOURS)
        } else {
            LOOKBACK_HOURS
        }

        return try {
            // 48 hours gives a cutoff 172,800,000 ms back; the five-year default is 43,800 hours,
            // about 157,680,000,000 ms.
            val cutoffMillis = System.currentTimeMillis() -
                lookbackHours * 60 * 60 * 1000L

            val projection = arrayOf(Telephony.Sms.BODY, Telephony.Sms.DATE, "sub_id")
            // A null cursor skips the loop entirely and is also treated as success.
            applicationContext.contentResolver.query(
                Telephony.Sms.Inbox.CONTENT_URI,
                projection,
                "${Telephony.Sms.DATE} >= ?",
                arrayOf(cutoffMillis.toString()),
                "${Telephony.Sms.DATE} DESC"
            )?.use { cursor ->
                val bodyCol = cursor.getColumnIndex(Telephony.Sms.BODY)
                val dateCol = cursor.getColumnIndex(Telephony.Sms.DATE)
                val subIdCol = cursor.getColumnIndex("sub_id")
                // Without BODY or DATE there is nothing to match on, so the scan ends with zero
                // counts and still reports success.
                if (bodyCol < 0 || dateCol < 0) return@use

                while (cursor.moveToNext()) {
                    // Counts every row, including null bodies and already-saved messages, not just
                    // new ones.
                    scanned++
                    val messageBody = cursor.getString(bodyCol) ?: continue
                    val messageTimestamp = cursor.getLong(dateCol)
                    // Some providers lack sub_id, so -1 is passed on for the SIM slot lookup.
                    val messageSubId = if (subIdCol < 0) -1 else cursor.getInt(subIdCol)

                    // Already saved — skip
                    if (dao.countByMessageAndTimestamp(messageBody, messageTimestamp) > 0) continue

                    // A parser crash is caught per message, so one bad SMS falls through to the
                    // failed-parse path instead of aborting the scan and forcing a retry.
                    val parsed = try {
                        TransactionParser.parse(messageBody)
                    } catch (e: Exception) {
                        Logger.error(applicationContext, TAG, "Parser threw during catch-up scan: ${e.message}")
                        null
                    }
                    if (parsed != null) {
                        // SmsReceiver keys its entry on the send time and the inbox holds the receive
                        // time, so the same amount, counterparty and direction within two minutes is
                        // that entry — skip.
                        if (dao.countByAmountCounterpartyTimestamp(
                                parsed.amount, parsed.counterparty, messageTimestamp, parsed.direction
                            ) > 0) continue
                        val matchedSupermarket = SupermarketNames.matches(parsed.counterparty)
                        // A supermarket counterparty replaces whatever category the parser chose.
                        val categoryOverride = if (matchedSupermarket != null) "Groceries / Shopping" else parsed.category

                        val entity = TransactionEntity(
                            direction = parsed.direction,
                            category = categoryOverride,
                            amount = parsed.amount,
                            counterparty = parsed.counterparty,
                            counterpartyPhone = parsed.counterpartyPhone,
                            balanceAfter = parsed.balanceAfter,
                            rawMessage = messageBody,
                            smsTimestamp = messageTimestamp,
                            isPending = true,
                            isTransfer = parsed.isTransfer,
                            simSlot = SimUtils.subscriptionIdToSlot(applicationContext, messageSubId),
                            originalCurrency = parsed.originalCurrency,
                            originalAmount = parsed.originalAmount
                        )
                        // The returned id goes onto the notification's copy of the entity so it
                        // points at the stored row.
                        val newId = dao.insert(entity)
                        caught++
                        Logger.info(
                            applicationContext,
                            TAG,
                            "(AD, caught late) Parsed transaction saved: " +
                                "category=${parsed.category} direction=${parsed.direction} " +
                                "amount=${parsed.amount}"
                        )
                        if (!isFullHistoryScan) {
                            // Deep history scans don't push a per-message review notification
                            // (too noisy for a batch of possibly hundreds of messages) — a
                            // single summary notification fires at the end instead.
                            NotificationHelper.showPendingDescriptionNotification(
                                applicationContext,
                                entity.copy(id = newId)
                            )
                        }
                    } else if (LooksFinancial.check(messageBody)) {
                        // Financial-looking messages the parser couldn't handle get
                        // recorded once in FailedParseEntity so they can be reviewed later.
                        val failedParseDao = AppDatabase.getInstance(applicationContext).failedParseDao()
                        // Repeated scans see the same inbox, so each failure is recorded only
                        // once.
                        if (failedParseDao.countFor(messageBody, messageTimestamp) == 0) {
                            failedParseDao.insert(
                                FailedParseEntity(
                                    rawMessage = messageBody,
                                    smsTimestamp = messageTimestamp
                                )
                            )
                        }
                    }
                    // messages that don't look financial at all are silently ignored
                }
            }
            // Fires even when nothing new was caught.
            if (isFullHistoryScan) {
                NotificationHelper.showFullHistoryImportSummary(applicationContext, caught, scanned)
            }
            Logger.info(
                applicationContext,
                TAG,
                "Catch-up scan complete: $scanned messages scanned, " +
                    "$caught newly caught (fullHistoryScan=$isFullHistoryScan)"
            )
            Result.success()
        } catch (e: Exception) {
            Logger.error(applicationContext, TAG, "Catch-up scan failed: ${e.message}")
            // Any exception, including a failed query or insert, sends the whole run to retry.
            // Rows already inserted stay, and the body-and-timestamp check before each insert is
            // what keeps the rerun from saving them twice.
            Result.retry()
        }
    }

    companion object {
        const val WORK_NAME = "sms_catch_up_scan"
        private const val LOOKBACK_HOURS = 48L
        private const val FULL_HISTORY_LOOKBACK_HOURS = 5L * 365L * 24L  // 5 years
        private const val TAG = "SmsCatchUpWorker"
        const val KEY_IS_FULL_HISTORY_SCAN = "is_full_history_scan"
        const val KEY_LOOKBACK_HOURS = "lookback_hours"
    }
}
