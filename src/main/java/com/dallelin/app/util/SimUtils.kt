/*
 * Maps telephony subscription ids to SIM slots and reads them from intents, with every lookup
 * falling back to null, -1 or false instead of throwing.
 */
package com.dallelin.app.util

import android.content.Context
import android.content.Intent
import android.telephony.SubscriptionManager

object SimUtils {
    /** Resolve which physical SIM slot (0-based index) from Android subscription id. */
    fun subscriptionIdToSlot(context: Context, subscriptionId: Int): Int? {
        // A negative id, a missing service, an inactive subscription or any exception all give
        // null.
        if (subscriptionId < 0) return null
        return try {
            val sm = context.getSystemService(SubscriptionManager::class.java) ?: return null
            @Suppress("MissingPermission")
            val info = sm.getActiveSubscriptionInfo(subscriptionId)
            info?.simSlotIndex
        } catch (_: Exception) {
            null
        }
    }

    fun subscriptionIdFromIntent(intent: Intent): Int {
        // Keys are tried in order and the first non-negative value wins; -1 means no key held one.
        for (key in listOf(
            "subscription",
            "android.telephony.extra.SUBSCRIPTION_ID",
            "phone",
            "slot"
        )) {
            val id = intent.getIntExtra(key, -1)
            if (id >= 0) return id
        }
        return -1
    }

    fun hasMultipleActiveSims(context: Context): Boolean {
        return try {
            val sm = context.getSystemService(SubscriptionManager::class.java) ?: return false
            @Suppress("MissingPermission")
            val subs = sm.activeSubscriptionInfoList
            // Only more than one active subscription counts, and a null list gives false.
            subs != null && subs.size > 1
        } catch (_: Exception) {
            false
        }
    }
}
