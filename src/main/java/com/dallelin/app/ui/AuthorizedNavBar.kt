package com.dallelin.app.ui

import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.dallelin.app.ui.theme.surface

private class AuthorizedNavBar(
    private val tab: MutableState<Int>
) {
    @Composable
    fun Content() {
        NavigationBar(containerColor = surface) {
            // Reading tab.value here makes the bar recompose whenever the selected tab changes.
            val currentTab = tab.value
            NavigationBarItems(tab, currentTab)
        }
    }
}
