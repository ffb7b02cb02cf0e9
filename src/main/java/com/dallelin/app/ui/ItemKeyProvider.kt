/*
 * Adapts an (index, item) key function to an index-only lookup; an out-of-range index throws.
 */
package com.dallelin.app.ui

import com.dallelin.app.data.ShoppingItemEntity

private class ItemKeyProvider(
    private val key: (Int, Any) -> Any,
    private val items: List<ShoppingItemEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
