/*
 * Draws the header of the loans list: a row with the "Loans" title and an add button, then a short
 * description, separated by fixed spacers. Tapping add goes through ShowAddDialogOpener, which
 * sets the shared showAddDialog state to true. Nothing here sets that state back to false. The
 * header only writes that state and never reads it.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft

internal class LoansHeaderItem(
    private val showAddDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // SpaceBetween puts the title at the left edge and the button at the right, and
        // CenterVertically lines up their centres.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Loans", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Ink)
            // remember with no keys builds the opener once, so each recomposition passes
            // IconButton the same onClick instance.
            val onAdd = remember { ShowAddDialogOpener(showAddDialog) }
            IconButton(onClick = onAdd) { Icon(Icons.Default.Add, "Add loan") }
        }
        // 6dp sits between the title row and the description, and 16dp follows the description.
        Spacer(Modifier.height(6.dp))
        Text(
            "Track loans, Fuliza, M-Shwari, or any credit facility separately from your everyday ledger.",
            fontSize = 12.sp,
            color = InkSoft
        )
        Spacer(Modifier.height(16.dp))
    }
}
