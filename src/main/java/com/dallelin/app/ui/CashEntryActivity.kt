package com.dallelin.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dallelin.app.ui.theme.DalleLinTheme

/** Hosts the cash entry screen and closes once it is saved or cancelled. */
class CashEntryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saving and cancelling both just finish, so no result is returned.
        setContent { DalleLinTheme { CashEntryScreen(onSaved = { finish() }, onCancel = { finish() }) } }
    }
}
