/*
 * Receives shared text and shows ShareEntryScreen for it. The activity closes when the screen
 * reports that it is done.
 */
package com.dallelin.app.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dallelin.app.ui.theme.DalleLinTheme

class ShareEntryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a plain-text ACTION_SEND intent yields text; any other action or type gives null.
        val sharedText = when {
            intent?.action == Intent.ACTION_SEND && intent.type == "text/plain" ->
                intent.getStringExtra(Intent.EXTRA_TEXT)
            else -> null
        }

        // Missing or blank text finishes the activity at once, without showing any UI.
        if (sharedText.isNullOrBlank()) {
            finish()
            return
        }

        setContent {
            DalleLinTheme {
                ShareEntryScreen(
                    sharedText = sharedText,
                    onDone = { finish() }
                )
            }
        }
    }
}
