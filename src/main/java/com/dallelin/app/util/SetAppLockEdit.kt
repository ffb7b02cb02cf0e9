/*
 * Preference edit that, when invoked on MutablePreferences, writes the enabled value it was built
 * with to APP_LOCK_KEY.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal class SetAppLockEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[SettingsManager.APP_LOCK_KEY] = enabled
    }
}
