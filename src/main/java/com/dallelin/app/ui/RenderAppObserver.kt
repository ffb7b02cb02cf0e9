package com.dallelin.app.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dallelin.app.util.AuthorizationChecker
import com.dallelin.app.util.AuthorizationStatus
import com.dallelin.app.util.TamperCheck
import kotlinx.coroutines.delay

private class RenderAppObserver(
    private val owner: LifecycleOwner,
    private val activity: MainActivity,
    private val authStatus: MutableState<AuthorizationStatus>
) {
    suspend fun observe() {
        // The block is cancelled when the activity leaves RESUMED and restarts on each resume, so
        // a fresh check runs immediately every time.
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Re-check authorization every 45 seconds while resumed
            while (true) {
                // A non-genuine build is blocked without consulting AuthorizationChecker.
                val status = if (!TamperCheck.isGenuineBuild(activity)) {
                    AuthorizationStatus.BLOCKED
                } else {
                    AuthorizationChecker.check(activity).status
                }
                authStatus.value = status
                delay(45000L)
            }
        }
    }
}
