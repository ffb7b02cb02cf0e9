/*
 * Same index lookup as LoanListContentTypeLookup; out-of-range indexes throw
 * IndexOutOfBoundsException.
 */
package com.dallelin.app.ui

class LoanListContentTypeLookupTwo(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
