package com.dallelin.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each row is one stored log line. An id of 0 lets Room assign the key.
 */
@Entity(tableName = "log_entries")
data class LogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long,
    val level: String,
    val tag: String,
    val message: String,
    val installId: String
)
