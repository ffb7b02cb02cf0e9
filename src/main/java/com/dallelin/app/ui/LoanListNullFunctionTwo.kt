package com.dallelin.app.ui

// Default content type for list items: none.
object LoanListNullFunctionTwo : (Any?) -> Nothing? {
    /**
     * Ignores its input; any item, including null, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
