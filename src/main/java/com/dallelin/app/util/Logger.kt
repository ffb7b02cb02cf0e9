package com.dallelin.app.util

import android.content.Context
import android.util.Log
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.LogEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Writes app events to Logcat and persists them to the on-device log DB.
 *
 * Each entry is stamped with this install's anonymous UUID. The DB write runs on
 * Dispatchers.IO so callers can stay on the main thread, and the table is trimmed
 * to its most recent [MAX_LOG_ROWS] entries afterwards.
 */
object Logger {

    /** Maximum number of log rows kept on-device (oldest are evicted). */
    private const val MAX_LOG_ROWS = 500

    fun info(context: Context, tag: String, message: String) {
        write(context, "INFO", tag, message)
    }

    fun warn(context: Context, tag: String, message: String) {
        write(context, "WARN", tag, message)
    }

    fun error(context: Context, tag: String, message: String) {
        write(context, "ERROR", tag, message)
    }

    /**
     * Logcat output happens synchronously; only the database write is deferred.
     */
    private fun write(context: Context, level: String, tag: String, message: String) {
        when (level) {
            "ERROR" -> Log.e(tag, message)
            "WARN" -> Log.w(tag, message)
            else -> Log.i(tag, message)
        }

        // The coroutine holds only the application context, so an Activity passed in is not kept
        // alive by a pending write.
        val appContext = context.applicationContext
        // Each call launches its own coroutine, and the timestamp is taken when it runs, not when
        // write was called.
        CoroutineScope(Dispatchers.IO).launch {
            // A logging failure must never crash the caller.
            try {
                val dao = AppDatabase.getInstance(appContext).logDao()
                dao.insert(
                    LogEntity(
                        timestamp = System.currentTimeMillis(),
                        level = level,
                        tag = tag,
                        message = message,
                        installId = InstallIdentity.getOrCreateInstallId(appContext),
                    )
                )
                // Trimming after every insert keeps the table bounded at MAX_LOG_ROWS instead of
                // letting it grow between cleanups.
                dao.trim(MAX_LOG_ROWS)
            } catch (e: Exception) {
                Log.e("Logger", "Failed to persist log entry", e)
            }
        }
    }
}
