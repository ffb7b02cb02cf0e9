package com.dallelin.app.ui

import com.dallelin.app.data.ShoppingItemEntity

private class ItemTypeProvider(
    private val items: List<ShoppingItemEntity>
) : (Int) -> Any? {
    // Every item shares the default content type; the lookup still checks the index.
    override fun invoke(index: Int): Any? {
        // Out-of-range indices throw IndexOutOfBoundsException here.
        items[index]
        return null
    }
}
