/*
 * Archives checked items in the database, then increments the history trigger state, e.g. 3 to 4,
 * once archiving finishes.
 */
package com.dallelin.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dallelin.app.data.AppDatabase

internal suspend fun archiveCheckedItems(
    context: Context,
    historyLoadTrigger: MutableState<Int>
) {
    AppDatabase.getInstance(context).shoppingItemDao().archiveChecked()
    historyLoadTrigger.value = historyLoadTrigger.value + 1
}
