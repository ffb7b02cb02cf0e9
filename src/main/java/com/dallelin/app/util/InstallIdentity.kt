package com.dallelin.app.util

import android.content.Context
import java.util.UUID

/**
 * Stable, anonymous identity for this install.
 *
 * A random UUID generated on first use and persisted in its own SharedPreferences
 * file, together with the time it was created.
 */
object InstallIdentity {

    private const val PREFS_NAME = "rt_flowtrack_identity"
    private const val KEY_INSTALL_ID = "install_id"
    private const val KEY_INSTALLED_AT = "installed_at"

    /** Returns the install's UUID, creating it on first call; one caller at a time, so only one is made. */
    @Synchronized
    fun getOrCreateInstallId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Once stored, the id is reused, so every later call returns the same value until the
        // app's data is cleared.
        prefs.getString(KEY_INSTALL_ID, null)?.let { return it }

        // The id and its creation time are written in one edit, so they are stored together.
        val newId = UUID.randomUUID().toString()
        // apply() writes asynchronously; the new id is returned directly.
        prefs.edit()
            .putString(KEY_INSTALL_ID, newId)
            .putLong(KEY_INSTALLED_AT, System.currentTimeMillis())
            .apply()
        return newId
    }

    /** Epoch millis recorded when the install id was created. 0 if not yet created. */
    fun installedAtMillis(context: Context): Long =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(KEY_INSTALLED_AT, 0L)
}
