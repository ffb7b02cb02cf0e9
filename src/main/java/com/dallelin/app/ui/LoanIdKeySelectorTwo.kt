/*
 * Returns a loan's id typed as Any, just as LoanIdKeySelector does.
 */
package com.dallelin.app.ui

import com.dallelin.app.data.LoanEntity

internal object LoanIdKeySelectorTwo : (LoanEntity) -> Any {
    override fun invoke(loan: LoanEntity) = loan.id
}
