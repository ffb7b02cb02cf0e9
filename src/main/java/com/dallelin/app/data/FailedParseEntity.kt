package com.dallelin.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Records SMS messages that could not be parsed automatically.
 */
@Entity(tableName = "failed_parses") data class FailedParseEntity(@PrimaryKey(autoGenerate = true) val id: Long = 0, val rawMessage: String, val smsTimestamp: Long, val loggedAtMillis: Long = System.currentTimeMillis())
