package com.dallelin.app.ui

// Default content type for list items: none.
object LoanListNullFunction : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
