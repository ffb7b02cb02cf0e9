/*
 * Room access to shopping_items, where a null purchasedAt marks an active item: items are ticked
 * with setChecked, then archiveChecked stamps each checked active item, moving it from getActive
 * to getHistory.
 */
package com.dallelin.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ShoppingItemDao {
    @Query("SELECT * FROM shopping_items WHERE purchasedAt IS NULL ORDER BY createdAt ASC") fun getActive(): Flow<List<ShoppingItemEntity>>
    @Query("SELECT * FROM shopping_items WHERE purchasedAt IS NOT NULL ORDER BY purchasedAt DESC") suspend fun getHistory(): List<ShoppingItemEntity>
    @Insert suspend fun insert(item: ShoppingItemEntity): Long
    @Query("UPDATE shopping_items SET checked = :checked WHERE id = :id") suspend fun setChecked(id: Long, checked: Boolean)
    /**
     * now defaults to the call time; rows already archived keep their first stamp because of the
     * purchasedAt IS NULL filter.
     */
    @Query("UPDATE shopping_items SET purchasedAt = :now WHERE checked = 1 AND purchasedAt IS NULL") suspend fun archiveChecked(now: Long = System.currentTimeMillis())
    @Query("DELETE FROM shopping_items WHERE id = :id") suspend fun delete(id: Long)
}
