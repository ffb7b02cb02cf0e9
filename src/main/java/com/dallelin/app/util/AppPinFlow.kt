/*
 * Turns a Preferences flow into a Flow<String?>: each collect wraps the caller in a fresh
 * AppPinCollector, so upstream is read only while this flow is.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppPinFlow(
    private val upstream: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(AppPinCollector(collector))
    }
}
