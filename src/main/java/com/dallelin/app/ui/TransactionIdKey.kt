/*
 * Uses each transaction's id as its list key.
 */
package com.dallelin.app.ui

import com.dallelin.app.data.TransactionEntity

internal val transactionIdKey: (TransactionEntity) -> Any = { it.id }
