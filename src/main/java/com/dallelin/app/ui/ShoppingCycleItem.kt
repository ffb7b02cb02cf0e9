/*
 * Draws one row of a lazy shopping list from a ShoppingItemEntity. The row holds no state of its
 * own: it reads checked, name and quantity from the entity and passes taps to the caller through
 * callbacks.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.data.ShoppingItemEntity
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft

/**
 * One numbered row of the shopping list: a check box, the item's name and
 * quantity (struck through and dimmed once checked) and a remove button.
 */
@Composable
fun LazyItemScope.ShoppingCycleItem(
    index: Int,
    entity: ShoppingItemEntity,
    onCheckedChange: (Boolean) -> Unit,
    onRemove: () -> Unit,
    removeIcon: @Composable () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The box is controlled by entity.checked alone, so a tap changes nothing on screen until
        // the caller updates the item and passes a new entity.
        Checkbox(
            checked = entity.checked,
            onCheckedChange = onCheckedChange
        )
        // Index is zero-based, so index 0 with name Milk and quantity 2 shows "1. Milk (2)". The
        // weight lets the text take the remaining width, which keeps the remove button at the
        // row's end.
        Text(
            text = "${index + 1}. ${entity.name} (${entity.quantity})",
            modifier = Modifier.weight(1f),
            color = if (entity.checked) InkSoft else Ink,
            fontSize = 14.sp,
            textDecoration = if (entity.checked) TextDecoration.LineThrough else null
        )
        IconButton(onClick = onRemove, content = removeIcon)
    }
}
