package com.garlavan.dependency.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.garlavan.dependency.database.entity.RemainingMediaEntity

@Dao
interface RemainingMediaDao : BaseDao<RemainingMediaEntity> {

    /**
     * Returns null when nothing is stored for mediaId. media_id is the key, so there is at most
     * one row.
     */
    @Query("SELECT * FROM remaining_media WHERE media_id = :mediaId")
    fun findByMediaId(mediaId: String): RemainingMediaEntity?
}
