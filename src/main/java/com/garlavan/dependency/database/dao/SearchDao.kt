package com.garlavan.dependency.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.garlavan.dependency.database.entity.SearchEntity

@Dao
interface SearchDao : BaseDao<SearchEntity> {

    /**
     * LiveData emits the whole table again after each change to search. The SQL sets no order.
     */
    @Query("SELECT * FROM search")
    fun all(): LiveData<List<SearchEntity>>

    @Query("DELETE FROM search WHERE id = :id")
    fun delete(id: Long)
}
