/*
 * Saves the trimmed text of two input states as a shopping item, then empties both states.
 */
package com.dallelin.app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.ShoppingItemEntity

internal suspend fun addTypedItem(
    context: Context,
    name: MutableState<String>,
    quantity: MutableState<String>
) {
    AppDatabase.getInstance(context).shoppingItemDao().insert(
        ShoppingItemEntity(
            name = name.value.trim(),
            quantity = quantity.value.trim().ifBlank { "1" }
        )
    )

    name.value = ""
    quantity.value = ""
}
