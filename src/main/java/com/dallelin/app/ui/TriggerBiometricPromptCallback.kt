/*
 * Wraps MainActivity.triggerBiometricPrompt as a no-argument callback object that forwards each
 * invocation.
 */
package com.dallelin.app.ui


internal class TriggerBiometricPromptCallback(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.triggerBiometricPrompt()
    }
}
