package com.dallelin.app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored transaction.
 */
@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val direction: String,
    val category: String,
    val amount: Double,
    val counterparty: String,
    val counterpartyPhone: String?,
    /** Account balance after the transaction, when known. */
    val balanceAfter: Double?,
    /** Raw message body the transaction was parsed from. */
    val rawMessage: String,
    /** Sent time of the SMS, ms since epoch. */
    @ColumnInfo(name = "timestamp") val smsTimestamp: Long,
    val description: String? = null,
    val described: Boolean = false,
    @ColumnInfo(name = "isIgnored") val ignored: Boolean = false,
    /** Waiting for a description: hidden from the ledger and totals until described or ignored. */
    val isPending: Boolean = false,
    /** Marks an internal transfer. */
    val isTransfer: Boolean = false,
    /** True for entries created by hand rather than from an SMS. */
    val manualEntry: Boolean = false,
    /** True for entries shared in as text rather than received by SMS. */
    val fromClipboard: Boolean = false,
    /** False = left out of summaries. */
    val includeInSummary: Boolean = true,
    /** Optional URI of an attached receipt photo. */
    val receiptPhotoUri: String? = null,
    /** Currency of originalAmount. */
    val originalCurrency: String? = null,
    val originalAmount: Double? = null,
    /** KES-per-unit conversion rate. */
    val fxRateToKes: Double? = null,
    /** When fxRateToKes was obtained. */
    val fxRateTimestamp: Long? = null,
    /** SIM slot index that received the SMS. */
    val simSlot: Int? = null,
    /** Human-readable SIM/operator label. */
    val simLabel: String? = null,
)
