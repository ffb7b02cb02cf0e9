package com.dallelin.app.ui

import com.dallelin.app.data.LoanDao
import com.dallelin.app.data.LoanEntity

internal suspend fun insertLoan(dao: LoanDao, name: String, principal: Double, interest: Double) {
    // The balance starts at principal plus interest, and no due date is set.
    dao.insert(LoanEntity(lenderName = name, totalAmount = principal, remainingBalance = principal + interest, dueDate = null, interestFees = interest))
}
