package com.dallelin.app.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Lock screen content: one action starts the biometric prompt, the other renders the app.
 */
internal class ShowLockScreenContent(
    private val activity: MainActivity
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, i: Int) {
        // Same skip rule: content is emitted unless nothing changed and the composer may skip.
        if ((i and 0xb) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    478705888,
                    i,
                    -1,
                    "com.dallelin.app.ui.MainActivity.showLockScreenThenPrompt.<anonymous>.<anonymous> (MainActivity.kt:218)"
                )
            }
            // One action starts the biometric prompt; the other renders the app directly.
            LockScreen(
                TriggerBiometricPromptCallback(this.activity),
                RenderAppCallback(this.activity),
                composer,
                0
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
