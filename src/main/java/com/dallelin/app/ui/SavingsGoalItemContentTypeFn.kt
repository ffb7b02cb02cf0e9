/*
 * Adapts an item-based content-type function to lookup by list index.
 */
package com.dallelin.app.ui

class SavingsGoalItemContentTypeFn(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
