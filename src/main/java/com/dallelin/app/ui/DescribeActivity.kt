package com.dallelin.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.ui.theme.DalleLinTheme

/** Lets the user describe the transaction given by [EXTRA_TRANSACTION_ID]. */
class DescribeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is returned when the extra is absent. Any negative id finishes before content is set.
        val id = intent.getLongExtra(EXTRA_TRANSACTION_ID, -1L)
        if (id < 0) {
            finish()
            return
        }
        setContent {
            DalleLinTheme {
                // Saving and skipping cancel this id's notification, while an existing entry
                // leaves it showing.
                DescribeScreen(
                    transactionId = id,
                    onSaved = {
                        NotificationHelper.cancel(this, id)
                        finish()
                    },
                    onSkipped = {
                        NotificationHelper.cancel(this, id)
                        finish()
                    },
                    onExistingEntry = {
                        // The notification is left in place here.
                        finish()
                    },
                )
            }
        }
    }

    companion object {
        const val EXTRA_TRANSACTION_ID = "extra_transaction_id"
    }
}
