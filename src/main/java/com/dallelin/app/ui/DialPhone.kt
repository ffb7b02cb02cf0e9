/*
 * Opens the dialer with a fixed number filled in; ACTION_DIAL leaves placing the call to the user.
 */
package com.dallelin.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class DialPhone(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+15550100000")))
    }
}
