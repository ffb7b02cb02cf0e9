/*
 * Draws a Material 3 bottom navigation bar whose items come from NAV_TABS in list order. The
 * shared MutableState holds the selected index, and clicking an item writes that item's index
 * back, so whatever owns the state can switch screens.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dallelin.app.ui.theme.Surface

/** The authorized app's bottom bar; [tab] holds the selected index (0 Ledger to 3 Settings). */
internal class AuthorizedNavBar(
    private val tab: MutableState<Int>
) {
    @Composable
    fun Content() {
        NavigationBar(containerColor = Surface) {
            // Reading the state during composition makes a write from onClick redraw the bar with
            // the new selection.
            val currentTab = tab.value
            NavigationBarItems(tab, currentTab)
        }
    }
}

/**
 * List position is the index stored in tab, so reordering entries changes which index means which
 * tab.
 */
private val NAV_TABS = listOf(
    "Ledger" to Icons.Filled.Receipt,
    "Summary" to Icons.Filled.BarChart,
    "Loans" to Icons.Filled.AccountBalanceWallet,
    "Settings" to Icons.Filled.Settings,
)

@Composable
private fun RowScope.NavigationBarItems(tab: MutableState<Int>, currentTab: Int) {
    // If tab holds a value outside 0..3, no item is marked selected.
    NAV_TABS.forEachIndexed { index, (label, icon) ->
        NavigationBarItem(
            selected = currentTab == index,
            onClick = { tab.value = index },
            icon = { Icon(icon, label) },
            label = { Text(label) },
        )
    }
}
