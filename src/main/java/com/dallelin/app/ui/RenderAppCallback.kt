/*
 * Wraps MainActivity.renderApp as a no-argument callback object.
 */
package com.dallelin.app.ui


internal class RenderAppCallback(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.renderApp()
    }
}
