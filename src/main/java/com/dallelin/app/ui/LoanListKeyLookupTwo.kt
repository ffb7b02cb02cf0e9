/*
 * Same index-to-key lookup as LoanListKeyLookup, over its own items list.
 */
package com.dallelin.app.ui

class LoanListKeyLookupTwo(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
