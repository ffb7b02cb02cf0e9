/*
 * Starts SplashActivity, then finishes the calling activity; when the context is not an Activity,
 * only the start happens.
 */
package com.dallelin.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent

internal class RestartApp(private val context: Context) : () -> Unit {
    override fun invoke() {
        context.startActivity(
            Intent(context, SplashActivity::class.java)
        )
        (context as? Activity)?.finish()
    }
}
