package com.dallelin.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dallelin.app.ui.theme.DalleLinTheme

class ManualEntryActivity : ComponentActivity() {

    companion object {
        const val EXTRA_PREFILL_RAW_TEXT = "extra_prefill_raw_text"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the extra is absent, so the screen opens without prefilled text.
        val prefillRawText = intent?.getStringExtra(EXTRA_PREFILL_RAW_TEXT)

        setContent {
            DalleLinTheme {
                // Back and save both only finish this activity.
                ManualEntryScreen(
                    onBack = { finish() },
                    onSave = { finish() },
                    initialRawText = prefillRawText,
                )
            }
        }
    }
}
