/*
 * Builds one list row for a settled loan, showing the lender and the full amount in small muted
 * text.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.data.LoanEntity
import com.dallelin.app.ui.theme.InkSoft

internal fun settledLoanItem(items: List<LoanEntity>): @Composable (LazyItemScope.(index: Int) -> Unit) {
    return {
        val loan = items[it]
        // Principal plus interest, e.g. totalAmount 1000 and interestFees 150 give "Lender — Ksh
        // 1,150.00 settled" in an English default locale, with grouping and two decimals.
        Text(
            text = "%s — Ksh %,.2f settled".format(loan.lenderName, loan.totalAmount + loan.interestFees),
            modifier = Modifier.padding(vertical = 4.dp),
            color = InkSoft,
            fontSize = 12.5.sp
        )
    }
}
