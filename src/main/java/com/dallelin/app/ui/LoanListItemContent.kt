/*
 * Renders one row of a lazy list from an untyped item list. The item at the index is cast to
 * LoanEntity and shown with LoanCard, followed by a 10dp gap. The pay callback given to LoanCard
 * stores that loan in the shared paymentTarget state.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallelin.app.data.LoanEntity

class LoanListItemContent(
    private val items: List<*>,
    private val paymentTarget: MutableState<LoanEntity?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is out of range or the item is not a LoanEntity.
        val loan = items[index] as LoanEntity
        // Keyed on loan, so a new callback is built only when this row's loan changes.
        val onPay = remember(loan) { LoanPaymentSelection(loan, paymentTarget) }
        LoanCard(loan, onPay)
        Spacer(Modifier.height(10.dp))
    }
}
