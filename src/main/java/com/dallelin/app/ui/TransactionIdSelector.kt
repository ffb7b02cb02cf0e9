package com.dallelin.app.ui

import com.dallelin.app.data.TransactionEntity

/**
 * Ids must be unique, since lazy lists reject duplicate keys.
 */
private val transactionIdKey: (TransactionEntity) -> Any = { it.id }
