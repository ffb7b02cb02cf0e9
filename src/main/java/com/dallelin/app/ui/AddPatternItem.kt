/*
 * Inserts a shopping item built from a pattern's name and typical quantity into the database;
 * other entity fields keep their constructor defaults.
 */
package com.dallelin.app.ui

import android.content.Context

import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.ShoppingItemEntity
import com.dallelin.app.util.ShoppingPattern

internal suspend fun addPatternItem(
    context: Context,
    pattern: ShoppingPattern
) {
    AppDatabase.getInstance(context).shoppingItemDao().insert(
        ShoppingItemEntity(
            name = pattern.name,
            quantity = pattern.typicalQuantity
        )
    )
}
