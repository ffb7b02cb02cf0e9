/*
 * A no-argument callback bound to one item that deletes it in a coroutine.
 */
package com.dallelin.app.ui

import android.content.Context

import com.dallelin.app.data.ShoppingItemEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ItemDeleteHandler(
    private val scope: CoroutineScope,
    private val context: Context,
    private val item: ShoppingItemEntity
) : () -> Unit {
    override fun invoke() {
        // Returns at once; the delete runs later within the scope.
        scope.launch {
            deleteItem(context, item)
        }
    }
}
