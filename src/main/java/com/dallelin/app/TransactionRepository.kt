/*
 * Writes entries typed by hand and receipt photo paths through the DAO. The repository extension
 * builds a new repository over the shared database instance each time it is read.
 */
package com.dallelin.app

import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionDao
import com.dallelin.app.data.TransactionEntity

/** Entries typed by hand (cash, manual entry): stored described, never pending. */
class TransactionRepository(private val dao: TransactionDao) {
    /**
     * Stamps the entry with the current time as its SMS timestamp and flags it described and
     * manual, so it is created already described; returns the id the DAO insert yields.
     */
    suspend fun insertManualEntry(
        type: String, amount: Double, category: String, note: String,
        counterparty: String = "Cash", rawMessage: String = "",
    ): Long = dao.insert(
        TransactionEntity(
            direction = type, category = category, amount = amount, counterparty = counterparty,
            counterpartyPhone = null, balanceAfter = null, rawMessage = rawMessage,
            smsTimestamp = System.currentTimeMillis(), description = note, described = true, manualEntry = true,
        )
    )

    suspend fun setReceiptPhoto(id: Long, path: String) = dao.setReceiptPhoto(id, path)
}

/**
 * A getter, so each read builds a new repository around the DAO that AppDatabase.getInstance
 * provides.
 */
val DalleLinApp.repository get() = TransactionRepository(AppDatabase.getInstance(this).transactionDao())
