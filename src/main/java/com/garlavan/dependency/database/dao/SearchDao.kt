package com.garlavan.dependency.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.garlavan.dependency.database.entity.SearchEntity

@Dao
interface SearchDao : BaseDao<SearchEntity> {

    /**
     * LiveData emits the whole table again after each change to search, newest first.
     */
    @Query("SELECT * FROM search  ORDER BY modification_date DESC")
    fun getAll(): LiveData<List<SearchEntity>>

    @Query("DELETE FROM search WHERE id = :id")
    fun deleteById(id: Long)
}
