/*
 * Lazy-list item composable for the help page's opening section, passing ReadmeSection a fixed
 * title and one of two body texts picked by a build flag.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallelin.app.BuildConfig

val readmeOverviewSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("What this app does", if (BuildConfig.SMS_AUTO_DETECT_AVAILABLE)
        "Doh-Sasa watches for incoming SMS related to money — M-Pesa, bank cards, KCB transfers, parking payments, and similar — and automatically builds a ledger from them. Nothing is sent anywhere; everything stays on this phone."
    else
        "Doh-Sasa builds a ledger from your M-Pesa and bank messages — share one in from your Messages app (via the Share button) and it's parsed and logged the same way. Nothing is sent anywhere; everything stays on this phone."
    )
}
