/*
 * Writes the hibernate flag into preferences, overwriting any value already stored.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setHibernate(hibernate: Boolean) {
    this[SettingsManager.HIBERNATE_KEY] = hibernate
}
