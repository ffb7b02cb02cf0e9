/*
 * Saves a short report of an uncaught exception into private shared preferences while the app is
 * crashing, then logs it through Logger on a later launch. install wraps the existing default
 * handler, and flushPendingCrashLog reads, clears and logs the saved report. A single key holds
 * the report, so a newer crash overwrites an unflushed older one.
 */
package com.dallelin.app.util

import android.content.Context
import android.util.Log

object CrashHandler {
    private const val PREFS_NAME = "dallelin_crash"
    private const val KEY_PENDING_CRASH = "pending_crash"

    fun install(context: Context) {
        val appContext = context.applicationContext
        // Captured before replacing it so the previous handler still runs after the report is
        // saved.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val report = buildString {
                    append("Crash on thread '${thread.name}': ${throwable::class.java.name}: ${throwable.message ?: "(no message)"}\n")
                    // Only the top 12 frames are kept; causes are not included.
                    throwable.stackTrace.take(12).forEach { frame ->
                        append("  at $frame\n")
                    }
                }
                appContext
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_PENDING_CRASH, report)
                    .commit()
            } catch (t: Throwable) {
                Log.e("CrashHandler", "Failed to record crash details", t)
            }
            // Runs even when saving failed; with no previous handler, the lambda simply returns.
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    fun flushPendingCrashLog(context: Context) {
        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val report = prefs.getString(KEY_PENDING_CRASH, null) ?: return
        // Cleared before logging so the same report is not logged again on the next flush.
        prefs.edit().remove(KEY_PENDING_CRASH).apply()
        Logger.error(
            appContext,
            "CrashHandler",
            "App crashed last session:\n$report",
        )
    }
}
