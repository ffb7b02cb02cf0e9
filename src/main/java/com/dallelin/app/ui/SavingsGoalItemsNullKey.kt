package com.dallelin.app.ui

// Default content type for list items: none
object SavingsGoalItemsNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(it: Any?): Nothing? = null
}
