/*
 * Holds one description and category pair, shaped for queries selecting just those columns.
 */
package com.dallelin.app.data

data class DescriptionCategoryProjection(val description: String, val category: String)
