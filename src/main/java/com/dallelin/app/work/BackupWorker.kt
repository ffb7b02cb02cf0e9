/*
 * Writes a local data backup as background work and logs the outcome, asking the scheduler to
 * retry whenever the export throws.
 */
package com.dallelin.app.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dallelin.app.util.DataExporter
import com.dallelin.app.util.Logger

class BackupWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        return try {
            DataExporter.writeLocalBackup(applicationContext)
            Logger.info(applicationContext, TAG, "Local backup written")
            Result.success()
        } catch (e: Exception) {
            Logger.error(applicationContext, TAG, "Local backup worker failed: ${e.message}")
            // Any exception leads to a retry under the scheduler's backoff, not only transient
            // ones.
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "BackupWorker"
        const val WORK_NAME = "local_backup"
    }
}
