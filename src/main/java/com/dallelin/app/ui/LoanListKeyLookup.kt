/*
 * Maps an index to key of items[index]; out-of-range indexes throw.
 */
package com.dallelin.app.ui

class LoanListKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
