/*
 * A Boolean callback bound to one item that stores its checked state in a coroutine.
 */
package com.dallelin.app.ui

import android.content.Context

import com.dallelin.app.data.ShoppingItemEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ItemCheckHandler(
    private val scope: CoroutineScope,
    private val context: Context,
    private val item: ShoppingItemEntity
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Returns without waiting; the write runs later within the scope.
        scope.launch {
            setItemChecked(context, item, checked)
        }
    }
}
