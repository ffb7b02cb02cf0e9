/*
 * Caches one currency's exchange rate and the time it was recorded, under two keys that
 * SettingsManager builds from the currency code.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setCachedFxRate(
    currencyCode: String,
    rate: Double,
    timestampMillis: Long,
) {
    this[SettingsManager.fxRateKey(currencyCode)] = rate
    this[SettingsManager.fxRateTimestampKey(currencyCode)] = timestampMillis
}
