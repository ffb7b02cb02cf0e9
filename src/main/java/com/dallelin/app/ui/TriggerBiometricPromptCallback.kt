package com.dallelin.app.ui

import kotlin.jvm.internal.Lambda

internal class TriggerBiometricPromptCallback(
    private val activity: MainActivity
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Forwards to the activity's biometric prompt on every invocation.
     */
    override fun invoke() {
        activity.triggerBiometricPrompt()
    }
}
