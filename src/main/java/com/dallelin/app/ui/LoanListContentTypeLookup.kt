/*
 * Maps an index to contentType of items[index]; out-of-range indexes throw.
 */
package com.dallelin.app.ui

class LoanListContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
