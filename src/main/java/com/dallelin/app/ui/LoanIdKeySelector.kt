/*
 * Returns a loan's id, typed as Any, for use as a key.
 */
package com.dallelin.app.ui

import com.dallelin.app.data.LoanEntity

internal object LoanIdKeySelector : (LoanEntity) -> Any {
    override fun invoke(loan: LoanEntity) = loan.id
}
