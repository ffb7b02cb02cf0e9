/*
 * Suspends while SettingsManager removes the stored app PIN for this context.
 */
package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.util.SettingsManager

suspend fun clearAppPin(context: Context) {
    SettingsManager.clearAppPin(context)
}
