/*
 * Writes an authorization outcome into a mutable preferences edit, setting the authorized flag,
 * its expiry time and the grace days together in one call.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.cacheAuthorizationResult(
    authorized: Boolean,
    expiresAtMillis: Long?,
    graceDays: Long
) {
    this[SettingsManager.AUTH_AUTHORIZED_KEY] = authorized
    // -1 is stored when no expiry is known
    this[SettingsManager.AUTH_EXPIRES_AT_KEY] = expiresAtMillis ?: -1L
    this[SettingsManager.AUTH_GRACE_DAYS_KEY] = graceDays
}
