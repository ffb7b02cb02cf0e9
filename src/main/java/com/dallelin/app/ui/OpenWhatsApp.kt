/*
 * Opens a fixed wa.me link with ACTION_VIEW, so the system chooses which installed app or browser
 * handles it.
 */
package com.dallelin.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenWhatsApp(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000"))
        )
    }
}
