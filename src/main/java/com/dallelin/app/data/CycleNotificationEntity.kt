package com.dallelin.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-cycle-description record of which predicted-due date has already had a
 * notification shown for it.
 */
@Entity(tableName = "cycle_notifications")
data class CycleNotificationEntity(
    @PrimaryKey val description: String,
    /**
     * The predicted-due date (epoch millis) this notification already covered.
     */
    val lastNotifiedForPredictedMillis: Long
)
