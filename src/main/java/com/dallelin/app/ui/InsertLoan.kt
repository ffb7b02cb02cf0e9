package com.dallelin.app.ui

import com.dallelin.app.data.LoanDao
import com.dallelin.app.data.LoanEntity

private suspend fun insertLoan(dao: LoanDao, name: String, principal: Double, interest: Double) {
    // Repayment starts at principal plus interest, and no due date is set.
    dao.insert(LoanEntity(lenderName = name, totalAmount = principal, repaymentAmount = principal + interest, dueDate = null, interestFees = interest))
}
