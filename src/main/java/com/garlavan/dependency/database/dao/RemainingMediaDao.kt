package com.garlavan.dependency.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.garlavan.dependency.database.entity.RemainingMediaEntity

@Dao
interface RemainingMediaDao : BaseDao<RemainingMediaEntity> {

    /**
     * Returns null when nothing is stored for mediaId. mediaId is unique, so there is at most
     * one row.
     */
    @Query("SELECT * FROM remaining_media WHERE mediaId = :mediaId LIMIT 1")
    fun findByMediaId(mediaId: String): RemainingMediaEntity?
}
