/*
 * Applies a picked category option: stores it, flags the category as chosen by hand, and closes
 * the menu.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal fun optionSelectAction(
  option: String,
  category: MutableState<String>,
  categoryManuallyChosen: MutableState<Boolean>,
  categoryMenuExpanded: MutableState<Boolean>,
) { category.value = option; categoryManuallyChosen.value = true; categoryMenuExpanded.value = false }
