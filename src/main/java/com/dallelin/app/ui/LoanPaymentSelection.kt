/*
 * Callback that records its loan as paymentTarget, replacing any loan selected before.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState
import com.dallelin.app.data.LoanEntity

internal class LoanPaymentSelection(
    private val loan: LoanEntity,
    private val paymentTarget: MutableState<LoanEntity?>
) : () -> Unit {
    override fun invoke() { paymentTarget.value = loan }
}
