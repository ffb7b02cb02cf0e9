package com.dallelin.app.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.lifecycleScope
import com.dallelin.app.ui.theme.DalleLinTheme
import com.dallelin.app.util.SettingsManager
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/** First-launch setup; when done, the lock screen if the app lock is on, else the app. */
@Composable
internal fun SetupContent(activity: MainActivity) {
    DalleLinTheme {
        WelcomeSetupScreen(
            onDone = {
                activity.lifecycleScope.launch {
                    // Only an explicit true shows the lock screen. If the flow ends without
                    // emitting, firstOrNull gives null and the app renders directly.
                    if (SettingsManager.appLockFlow(activity).firstOrNull() == true) {
                        activity.showLockScreenThenPrompt()
                    } else {
                        activity.renderApp()
                    }
                }
            }
        )
    }
}
