/*
 * Renders a full-width outlined button below a 12 dp spacer, and clicking it sets
 * showShoppingCycle to true through ShowShoppingCycleClick. The button's label comes from the
 * content lambda. The AnimatedVisibilityScope receiver means it can only be called inside
 * AnimatedVisibility content, though the body uses none of that scope's members.
 */
package com.dallelin.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Button content is supplied by the settings screen. */
@Composable
internal fun AnimatedVisibilityScope.ShoppingCycleButton(
    showShoppingCycle: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit,
) {
    // Top arrangement and Start alignment are the same as the Column defaults.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(12.dp))
        // remember keeps one handler across recompositions, and since it has no key, the handler
        // stays bound to the showShoppingCycle passed on first composition.
        OutlinedButton(
            onClick = remember { ShowShoppingCycleClick(showShoppingCycle) },
            modifier = Modifier.fillMaxWidth(),
            content = content,
        )
    }
}
