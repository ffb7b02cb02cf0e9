/*
 * Forwards the payment to the DAO by loan id; other loan fields are unused.
 */
package com.dallelin.app.ui

import com.dallelin.app.data.LoanDao
import com.dallelin.app.data.LoanEntity

internal suspend fun recordLoanPayment(dao: LoanDao, loan: LoanEntity, amount: Double) {
    dao.recordPayment(loan.id, amount)
}
