/*
 * Lazy-list item composable explaining the (AD) and (M) ledger tags, handing ReadmeSection a fixed
 * title and a body chosen by the same SMS auto-detect build flag as the overview section.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallelin.app.BuildConfig

val readmeTagsSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("The (AD) and (M) tags", if (BuildConfig.SMS_AUTO_DETECT_AVAILABLE)
        "Every entry in your ledger is tagged either (AD) or (M):\n\n(AD) — Automatically Detected. The app recognized this from an incoming SMS and parsed it on its own.\n\n(M) — Manual. You typed this in yourself, usually because a message came in in a format the app doesn't recognize yet. Tap the + button on the Ledger tab any time to add one."
    else
        "Every entry in your ledger is tagged (M) — Manual — whether you typed it in directly or shared a message in from another app. Tap the + button on the Ledger tab to add one by hand, or use Share from your Messages app to have it recognized and pre-filled automatically."
    )
}
