/*
 * Fetches the latest release into result, then marks the check as finished.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState
import com.dallelin.app.util.LatestRelease
import com.dallelin.app.util.UpdateChecker

internal suspend fun checkForUpdate(
    result: MutableState<LatestRelease?>,
    checking: MutableState<Boolean>,
    checked: MutableState<Boolean>
) {
    result.value = UpdateChecker.fetchLatestRelease()
    // Runs only after the fetch returns; if the fetch throws, both flags stay as they were.
    checking.value = false
    checked.value = true
}
