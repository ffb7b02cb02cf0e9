/*
 * Deletes a shopping item by its id alone; its other fields play no part.
 */
package com.dallelin.app.ui

import android.content.Context

import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.ShoppingItemEntity

internal suspend fun deleteItem(
    context: Context,
    item: ShoppingItemEntity
) {
    AppDatabase.getInstance(context).shoppingItemDao().delete(item.id)
}
