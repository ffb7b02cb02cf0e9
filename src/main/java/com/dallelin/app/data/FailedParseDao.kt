/*
 * Stores and reads SMS messages that could not be parsed.
 */
package com.dallelin.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao interface FailedParseDao {
    @Insert suspend fun insert(entry: FailedParseEntity): Long
    /**
     * Matches on both text and timestamp, so callers can check for an existing entry before
     * inserting; zero means none.
     */
    @Query("SELECT COUNT(*) FROM failed_parses WHERE rawMessage = :rawMessage AND smsTimestamp = :smsTimestamp") suspend fun countFor(rawMessage: String, smsTimestamp: Long): Int
    @Query("SELECT * FROM failed_parses ORDER BY loggedAtMillis DESC") suspend fun getAllOnce(): List<FailedParseEntity>
}
