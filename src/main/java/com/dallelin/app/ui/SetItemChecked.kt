/*
 * Writes the checked flag for one item by id; only the id is read from the passed entity.
 */
package com.dallelin.app.ui

import android.content.Context

import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.ShoppingItemEntity

internal suspend fun setItemChecked(
    context: Context,
    item: ShoppingItemEntity,
    checked: Boolean
) {
    AppDatabase.getInstance(context).shoppingItemDao().setChecked(item.id, checked)
}
