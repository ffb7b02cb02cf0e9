package com.dallelin.app.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.FailedParseEntity
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.parser.TransactionParser
import com.dallelin.app.util.Logger
import com.dallelin.app.util.LooksFinancial
import com.dallelin.app.util.SimUtils
import com.dallelin.app.util.SupermarketNames
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver that runs every time an SMS arrives.
 *
 * A message may arrive split into several parts, so all the pieces are joined
 * back into a single body string.
 */
class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Only the SMS-received action is handled; any other action is ignored silently.
            if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) {
                return
            }

            val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
            // getMessagesFromIntent can return null or an empty array; either way there is no body
            // to parse.
            if (messages.isNullOrEmpty()) {
                Logger.warn(context, TAG, "SMS_RECEIVED broadcast fired but contained no messages")
                return
            }

            // Join every message part into one body. Usually there's just one part,
            // but long messages can be split into several parts.
            val body = messages.joinToString("") { it.messageBody ?: "" }
            // The first part's timestamp serves as the message's identity for de-duplication.
            val timestampMillis = messages.first().timestampMillis

            // A parser exception is treated the same as a null result, so the message can still
            // reach the failed-parse log below.
            val parsed = try {
                TransactionParser.parse(body)
            } catch (e: Exception) {
                Logger.error(context, TAG, "Parser threw on incoming SMS: ${e.message}")
                null
            }

            if (parsed == null) {
                Logger.info(context, TAG, "Incoming SMS ignored (not money-related, or failed to parse)")
                // A message that looks financial but couldn't be parsed is logged so the
                // user can review / resolve it. The database work runs off the main thread.
                if (LooksFinancial.check(body)) {
                    // goAsync keeps this broadcast alive after onReceive returns, so the coroutine
                    // can finish its database work; the finally block below must always call
                    // finish() or the broadcast stays held until the system times it out.
                    val pending = goAsync()
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val dao = AppDatabase
                                .getInstance(context).failedParseDao()
                            // De-duplicate by message + timestamp, not just message text, so
                            // two genuinely separate failures of the same wording both log.
                            if (dao.countFor(body, timestampMillis) == 0) {
                                dao.insert(
                                    FailedParseEntity(rawMessage = body, smsTimestamp = timestampMillis)
                                )
                            }
                        } catch (e: Exception) {
                            Logger.error(context, TAG, "Failed to log unparsed financial-looking SMS: ${e.message}")
                        } finally {
                            pending.finish()
                        }
                    }
                }
                // Returning here means everything below sees a non-null parsed result.
                return
            }

            val pendingResult = goAsync()
            // Capture which SIM received this text before handing off to the coroutine.
            val subId = SimUtils.subscriptionIdFromIntent(intent)
            CoroutineScope(Dispatchers.IO).launch {
                // This block runs after onReceive has returned, so the outer catch cannot reach
                // it; without this catch an exception here would escape the coroutine.
                try {
                    val dao = AppDatabase.getInstance(context).transactionDao()
                    // De-duplication: skip if a transaction was already saved for this
                    // exact message at this time. Matching on message + timestamp, rather
                    // than the message text alone, lets a separate message with identical
                    // wording at a *different* time through.
                    val existing = dao.countByMessageAndTimestamp(body, timestampMillis)
                    // Any count above zero counts as a duplicate, so a repeated broadcast of the
                    // same message and timestamp saves nothing and posts no second notification.
                    if (existing <= 0) {
                        // Default the category from the message, then route known
                        // supermarkets to the Groceries / Shopping category.
                        val defaultCategory = if (
                            SupermarketNames.matches(parsed.counterparty) != null
                        ) "Groceries / Shopping" else parsed.category
                        val entity = TransactionEntity(
                            direction = parsed.direction,
                            category = defaultCategory,
                            amount = parsed.amount,
                            counterparty = parsed.counterparty,
                            counterpartyPhone = parsed.counterpartyPhone,
                            balanceAfter = parsed.balanceAfter,
                            rawMessage = body,
                            smsTimestamp = timestampMillis,
                            isPending = true,
                            isTransfer = parsed.isTransfer,
                            originalCurrency = parsed.originalCurrency,
                            originalAmount = parsed.originalAmount,
                            // Remember which SIM slot this arrived on.
                            simSlot = SimUtils.subscriptionIdToSlot(context, subId)
                        )
                        // insert returns the new row id; the entity built above does not carry it,
                        // hence the copy with the id for the notification.
                        val newId = dao.insert(entity)
                        Logger.info(context, TAG, "(AD) Parsed transaction saved: category=${parsed.category} direction=${parsed.direction} amount=${parsed.amount}")
                        // Post the "needs a description" reminder now that the row exists
                        // and we have its id.
                        NotificationHelper.showPendingDescriptionNotification(
                            context,
                            entity.copy(id = newId)
                        )
                        Logger.info(context, TAG, "Description-needed notification posted for transaction id=$newId")
                    } else {
                        Logger.info(context, TAG, "Duplicate SMS broadcast ignored (already saved this exact message)")
                    }
                } catch (e: Exception) {
                    Logger.error(context, TAG, "Failed to save parsed transaction: ${e.message}")
                } finally {
                    // finish() sits in finally so it runs on the duplicate path and on failure as
                    // well as after a save.
                    pendingResult.finish()
                }
            }
        } catch (e: Exception) {
            // Top-level catch-all so a bug never crashes the receiver itself.
            Logger.error(context, TAG, "Unexpected error in SmsReceiver.onReceive: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "SmsReceiver"
    }
}
