/*
 * Renders one goal row of a lazy list: it takes the item at an index, shows its card, then a 12dp
 * gap. The card's callbacks run database writes in the supplied coroutine scope, not inside
 * composition.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.SavingsGoalEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SavingsGoalItemContent(
    private val items: List<*>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // Every entry in items must be a SavingsGoalEntity, or this cast throws.
        val goal = items[index] as SavingsGoalEntity

                SavingsGoalCard(
                    entity = goal,
                    onAddContribution = { amount ->
                        coroutineScope.launch {
                            // The new total uses the amount captured when the row was composed:
                            // for example, a stored 50.0 plus 25.0 writes 75.0.
                            AppDatabase.getInstance(context).savingsGoalDao()
                                .updateProgress(goal.id, goal.currentAmount + amount)
                        }
                    },
                    onDelete = {
                        coroutineScope.launch {
                            AppDatabase.getInstance(context).savingsGoalDao().delete(goal.id)
                        }
                    },
                )

                Spacer(Modifier.height(12.dp))
    }
}
