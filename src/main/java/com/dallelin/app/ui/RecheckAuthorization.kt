package com.dallelin.app.ui

import androidx.compose.runtime.MutableState
import com.dallelin.app.util.AuthorizationChecker
import com.dallelin.app.util.AuthorizationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RecheckAuthorization(
    private val recheckScope: CoroutineScope,
    private val activity: MainActivity,
    private val authStatus: MutableState<AuthorizationStatus>
) : () -> Unit {
    override fun invoke() {
        // Returns at once. authStatus changes only after the launched check finishes, and this
        // path skips the tamper check.
        recheckScope.launch {
            val status = AuthorizationChecker.check(activity).status
            authStatus.value = status
        }
    }
}
