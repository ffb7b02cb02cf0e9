/*
 * Shows one option's label as plain Material 3 text.
 */
package com.dallelin.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun OptionText(option: String) { Text(option) }
