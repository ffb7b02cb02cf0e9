package com.dallelin.app.ui

import kotlin.jvm.internal.Lambda

internal class RenderAppCallback(
    private val activity: MainActivity
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Calls renderApp again on the same activity on every invocation.
     */
    override fun invoke() {
        activity.renderApp()
    }
}
