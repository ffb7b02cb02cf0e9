/*
 * Looks up the item at an index and returns its key.
 */
package com.dallelin.app.ui

class SavingsGoalItemKeyFn(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {

        return key(items[index])
    }
}
